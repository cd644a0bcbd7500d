package net.zenverix.client.font;

import net.zenverix.client.DataFileNames;
import net.zenverix.client.archive.ArchiveIndex;
import net.zenverix.client.crypto.Buffer;
import net.zenverix.client.text.LogMessages;

public final class ChatFilter {

	private static boolean isLowerCase(char c) {
		if (c >= 'a' && c <= 'z') {
			return true;
		} else {
			return false;
		}
	}

	private static int skipDigits(char[] chars, int pos) {
		for (; pos < chars.length && pos >= 0; pos++) {
			if (chars[pos] < '0' || chars[pos] > '9') {
				return pos;
			}
		}
		return chars.length;
	}

	private static char[][] patternChars;

	private static void loadCharPatterns(Buffer buf) {
		patternChars = new char[buf.readUnsignedShort()][];
		patternPairs = new byte[patternChars.length][][];
		loadPairTable(buf, patternChars, patternPairs);
	}

	private static void normalizeWordCase(char[] chars) {
		boolean firstLetter = true;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[i];
			if (isLetter(c)) {
				if (firstLetter) {
					if (isLowerCase(c)) {
						firstLetter = false;
					}
				} else {
					if (isUpperCase(c)) {
						chars[i] = (char) ((c + 'a') - 'A');
					}
				}
			} else {
				firstLetter = true;
			}
		}
	}

	private static int leetCharScore(char next, char current, char pattern) {
		if (pattern == current) {
			return 1;
		} else if (pattern >= 'a' && pattern <= 'm') {
			if (pattern == 'a') {
				if (current == '4' || current == '@' || current == '^') {
					return 1;
				} else if (current == '/' && next == '\\') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'b') {
				if (current == '6' || current == '8') {
					return 1;
				} else if (current == '1' && next == '3' || current == 'i' && next == '3') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'c') {
				if (current == '(' || current == '<' || current == '{' || current == '[') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'd') {
				if (current == '[' && next == ')' || current == 'i' && next == ')') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'e') {
				if (current == '3' || current == '\u20AC') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'f') {
				if (current == 'p' && next == 'h') {
					return 2;
				} else if (current == '\u00A3') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'g') {
				if (current == '9' || current == '6' || current == 'q') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'h') {
				if (current == '#') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'i') {
				if (current == 'y' || current == 'l' || current == 'j' || current == '1' || current == '!' || current == ':' || current == ';' || current == '|') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'j') {
				return 0;
			} else if (pattern == 'k') {
				return 0;
			} else if (pattern == 'l') {
				if (current == '1' || current == '|' || current == 'i') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'm') {
				return 0;
			}
		}
		if (pattern >= 'n' && pattern <= 'z') {
			if (pattern == 'n') {
				return 0;
			} else if (pattern == 'o') {
				if (current == '0' || current == '*') {
					return 1;
				} else if (current == '(' && next == ')' || current == '[' && next == ']' || current == '{' && next == '}' || current == '<' && next == '>') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'p') {
				return 0;
			} else if (pattern == 'q') {
				return 0;
			} else if (pattern == 'r') {
				return 0;
			} else if (pattern == 's') {
				if (current == '5' || current == 'z' || current == '$' || current == '2') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 't') {
				if (current == '7' || current == '+') {
					return 1;
				} else {
					return 0;
				}
			} else if (pattern == 'u') {
				if (current == 'v') {
					return 1;
				} else if (current == '\\' && next == '/' || current == '\\' && next == '|' || current == '|' && next == '/') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'v') {
				if (current == '\\' && next == '/' || current == '\\' && next == '|' || current == '|' && next == '/') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'w') {
				if (current == 'v' && next == 'v') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'x') {
				if (current == ')' && next == '(' || current == '}' && next == '{' || current == ']' && next == '[' || current == '>' && next == '<') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == 'y') {
				return 0;
			} else if (pattern == 'z') {
				return 0;
			}
		}
		if (pattern >= '0' && pattern <= '9') {
			if (pattern == '0') {
				if (current == 'o' || current == 'O') {
					return 1;
				} else if (current == '(' && next == ')' || current == '{' && next == '}' || current == '[' && next == ']') {
					return 2;
				} else {
					return 0;
				}
			} else if (pattern == '1') {
				if (current == 'l') {
					return 1;
				} else {
					return 0;
				}
			} else {
				return 0;
			}
		}
		if (pattern == ',') {
			if (current == '.') {
				return 1;
			} else {
				return 0;
			}
		} else if (pattern == '.') {
			if (current == ',') {
				return 1;
			} else {
				return 0;
			}
		} else if (pattern == '!') {
			if (current == 'i') {
				return 1;
			} else {
				return 0;
			}
		}
		return 0;
	}

	private static int wordBoundaryScore(char[] text, int pos, char[] marks) {
		if (pos == 0) {
			return 2;
		} else {
			for (int i = pos - 1; i >= 0; i--) {
				if (!isSeparator(text[i])) {
					break;
				}
				if (text[i] == ',' || text[i] == '.') {
					return 3;
				}
			}
			int stars = 0;
			for (int i = pos - 1; i >= 0; i--) {
				if (!isSeparator(marks[i])) {
					break;
				}
				if (marks[i] == '*') {
					stars++;
				}
			}
			if (stars >= 3) {
				return 4;
			} else if (isSeparator(text[pos - 1])) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private static boolean isSkippableLetter(char c) {
		if (c >= 'a' && c <= 'z') {
			if (c != 'v' && c != 'x' && c != 'j' && c != 'q' && c != 'z') {
				return false;
			}
		}
		return true;
	}

	private static int[] knownHashes;
	private static final String[] blockedWords = new String[]{LogMessages.decode(""), DataFileNames.decode(""), LogMessages.decode(""), DataFileNames.decode(""), LogMessages.decode(""), DataFileNames.decode(""), LogMessages.decode(""), DataFileNames.decode(""), LogMessages.decode(""), DataFileNames.decode("")};

	private static int wordHash(char[] chars) {
		if (chars.length > 6) {
			return 0;
		}
		int hash = 0;
		for (int i = 0; i < chars.length; i++) {
			char c = chars[chars.length - i - 1];
			if (c >= 'a' && c <= 'z') {
				hash = hash * 38 + (c - 'a') + 1;
			} else if (c == '\'') {
				hash = hash * 38 + 27;
			} else if (c >= '0' && c <= '9') {
				hash = hash * 38 + (c - '0') + 28;
			} else if (c != 0) {
				return 0;
			}
		}
		return hash;
	}

	private static void collapseSpaces(char[] text) {
		int write = 0;
		for (int read = 0; read < text.length; read++) {
			if (isPrintable(text[read])) {
				text[write] = text[read];
			} else {
				text[write] = ' ';
			}
			if (write == 0 || text[write] != ' ' || text[write - 1] != ' ') {
				write++;
			}
		}

		for (int i = write; i < text.length; i++) {
			text[write++] = ' ';
		}
	}

	private static void loadHashes(Buffer buf) {
		knownHashes = new int[buf.readUnsignedShort()];
		for (int i = 0; i < knownHashes.length; i++) {
			knownHashes[i] = buf.readInt();
		}
	}

	private static void applyPatterns(char[] chars) {
		for (int pass = 0; pass < 2; pass++) {
			for (int i = patternChars.length - 1; i >= 0; i--) {
				matchPattern(patternPairs[i], chars, patternChars[i]);
			}
		}
	}

	private static boolean containsPair(byte first, byte[][] pairs, byte second) {
		int lo = 0;
		if (pairs[lo][0] == first && pairs[lo][1] == second) {
			return true;
		}
		int hi = pairs.length - 1;
		if (pairs[hi][0] == first && pairs[hi][1] == second) {
			return true;
		}
		do {
			int mid = (lo + hi) / 2;
			if (pairs[mid][0] == first && pairs[mid][1] == second) {
				return true;
			}
			if (first < pairs[mid][0] || first == pairs[mid][0] && second < pairs[mid][1]) {
				hi = mid;
			} else {
				lo = mid;
			}
		} while (lo != hi && lo + 1 != hi);
		return false;
	}

	public static void load(ArchiveIndex index) {
		loadAll(
				new Buffer(index.readFile(LogMessages.decode(""))),
				new Buffer(index.readFile(DataFileNames.decode(""))),
				new Buffer(index.readFile(LogMessages.decode(""))),
				new Buffer(index.readFile(DataFileNames.decode(""))));
	}

	private static boolean isPrintable(char c) {
		if (c >= ' ' && c <= '\u007F' || c == ' ' || c == '\n' || c == '\t' || c == '\u00A3' || c == '\u20AC') {
			return true;
		} else {
			return false;
		}
	}

	private static void loadExceptions(Buffer buf) {
		exceptionWords = new char[buf.readUnsignedShort()][];
		loadCharArrays(exceptionWords, buf);
	}

	private static void matchPattern(byte[][] pairs, char[] text, char[] pattern) {
		if (pattern.length > text.length) {
			return;
		}
		int offset = 0;
		for (int start = 0; offset <= text.length - pattern.length; start = offset) {
			int pos = start;
			int patternIndex = 0;
			int skipped = 0;
			int advance = 1;
			boolean skippedSymbol = false;
			boolean matchedByDigit = false;
			boolean skippedDigit = false;
			while (true) {
				if (pos < text.length && (!matchedByDigit || !skippedDigit)) {
					char current = text[pos];
					char next = '\u0000';
					if (pos + 1 < text.length) {
						next = text[pos + 1];
					}
					int score;
					if (patternIndex < pattern.length && (score = leetCharScore(next, current, pattern[patternIndex])) > 0) {
						if (score == 1 && isDigit(current)) {
							matchedByDigit = true;
						}
						if (score == 2 && (isDigit(current) || isDigit(next))) {
							matchedByDigit = true;
						}
						patternIndex++;
						pos += score;
						continue;
					}
					if (patternIndex == 0) {
						break;
					}
					if ((score = leetCharScore(next, current, pattern[patternIndex - 1])) > 0) {
						pos += score;
						if (patternIndex == 1) {
							advance++;
						}
					} else {
						if (patternIndex >= pattern.length) {
							break;
						}
						if (!isSkippableLetter(current)) {
							break;
						}
						if (isSeparator(current) && current != '\'') {
							skippedSymbol = true;
						}
						if (isDigit(current)) {
							skippedDigit = true;
						}
						skipped++;
						pos++;
						if (skipped * 100 / (pos - start) > 90) {
							break;
						}
					}
				} else {
					break;
				}
			}
			if (patternIndex >= pattern.length && (!skippedDigit || !matchedByDigit)) {
				boolean accept = true;
				if (!skippedSymbol) {
					char prev = ' ';
					if (start - 1 >= 0) {
						prev = text[start - 1];
					}
					char after = ' ';
					if (pos < text.length) {
						after = text[pos];
					}
					byte prevCode = toCharCode(prev);
					byte afterCode = toCharCode(after);
					if (pairs != null && containsPair(prevCode, pairs, afterCode)) {
						accept = false;
					}
				} else {
					boolean leftSep = false;
					boolean rightSep = false;
					if (start - 1 < 0 || isSeparator(text[start - 1]) && text[start - 1] != '\'') {
						leftSep = true;
					}
					if (pos >= text.length || isSeparator(text[pos]) && text[pos] != '\'') {
						rightSep = true;
					}
					if (!leftSep || !rightSep) {
						boolean found = false;
						for (int i = leftSep ? start : start - 2; !found && i < pos; i++) {
							if (i >= 0 && (!isSeparator(text[i]) || text[i] == '\'')) {
								char[] word = new char[3];
								int wordLen = 0;
								while (wordLen < 3 && i + wordLen < text.length && (!isSeparator(text[i + wordLen]) || text[i + wordLen] == '\'')) {
									word[wordLen] = text[i + wordLen];
									wordLen++;
								}
								boolean hasWord = true;
								if (wordLen == 0) {
									hasWord = false;
								}
								if (wordLen < 3 && i - 1 >= 0 && (!isSeparator(text[i - 1]) || text[i - 1] == '\'')) {
									hasWord = false;
								}
								if (hasWord && !isExemptWord(word)) {
									found = true;
								}
							}
						}

						if (!found) {
							accept = false;
						}
					}
				}
				if (accept) {
					int digitCount = 0;
					int letterCount = 0;
					int lastLetter = -1;
					for (int i = start; i < pos; i++) {
						if (isDigit(text[i])) {
							digitCount++;
						} else if (isLetter(text[i])) {
							lastLetter = i;
							letterCount++;
						}
					}
					if (lastLetter > -1) {
						digitCount -= (pos - 1) - lastLetter;
					}
					if (digitCount <= letterCount) {
						for (int i = start; i < pos; i++) {
							text[i] = '*';
						}
					} else {
						advance = 1;
					}
				}
			}
			offset = start + advance;
			start = offset;
		}
	}

	private static void applySuffixPatterns(char[] text) {
		char[] copy = text.clone();
		matchPattern(null, copy, new char[]{});
		char[] marks = text.clone();
		matchPattern(null, marks, new char[]{});
		for (int index = 0; index < suffixPatterns.length; index++) {
			char[] pattern = suffixPatterns[index];
			int type = suffixCounts[index];
			maskMatches(marks, pattern, type, copy, text);
		}
	}

	private static boolean isUpperCase(char c) {
		if (c >= 'A' && c <= 'Z') {
			return true;
		} else {
			return false;
		}
	}

	private static int findNextDigit(char[] chars, int start) {
		for (; start < chars.length && start >= 0; start++) {
			if (chars[start] >= '0' && chars[start] <= '9') {
				return start;
			}
		}
		return -1;
	}

	private static int suffixScore(char[] text, char[] marks, int pos) {
		if (pos + 1 == text.length) {
			return 2;
		} else {
			for (int i = pos + 1; i < text.length; i++) {
				if (!isSeparator(text[i])) {
					break;
				}
				if (text[i] == '\\' || text[i] == '/') {
					return 3;
				}
			}
			int stars = 0;
			for (int i = pos + 1; i < text.length; i++) {
				if (!isSeparator(marks[i])) {
					break;
				}
				if (marks[i] == '*') {
					stars++;
				}
			}
			if (stars >= 5) {
				return 4;
			} else if (isSeparator(text[pos + 1])) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private static void maskMatches(char[] marks, char[] pattern, int type, char[] copy, char[] text) {
		if (pattern.length > text.length) {
			return;
		}
		int offset = 0;
		for (int matchStart = 0; offset <= text.length - pattern.length; matchStart = offset) {
			int pos = matchStart;
			int patternIndex = 0;
			int advance = 1;
			while (pos < text.length) {
				char current = text[pos];
				char next = '\u0000';
				if (pos + 1 < text.length) {
					next = text[pos + 1];
				}
				int score;
				if (patternIndex < pattern.length && (score = leetMatch(current, pattern[patternIndex], next)) > 0) {
					patternIndex++;
					pos += score;
					continue;
				}
				if (patternIndex == 0) {
					break;
				}
				if ((score = leetMatch(current, pattern[patternIndex - 1], next)) > 0) {
					pos += score;
					if (patternIndex == 1) {
						advance++;
					}
					continue;
				}
				if (patternIndex >= pattern.length) {
					break;
				}
				if (!isSeparator(current)) {
					break;
				}
				pos++;
			}
			if (patternIndex >= pattern.length) {
				boolean accept = false;
				int leadingScore = wordBoundaryScore(text, matchStart, copy);
				int trailingScore = suffixScore(text, marks, pos - 1);
				if (type == 1 && leadingScore > 0 && trailingScore > 0) {
					accept = true;
				}
				if (type == 2 && (leadingScore > 2 && trailingScore > 0 || leadingScore > 0 && trailingScore > 2)) {
					accept = true;
				}
				if (type == 3 && leadingScore > 0 && trailingScore > 2) {
					accept = true;
				}
				if (accept) {
					int start = matchStart;
					int end = pos - 1;
					if (leadingScore > 2) {
						if (leadingScore == 4) {
							boolean found = false;
							for (int i = start - 1; i >= 0; i--) {
								if (found) {
									if (copy[i] != '*') {
										break;
									}
									start = i;
								} else if (copy[i] == '*') {
									found = true;
									start = i;
								}
							}
						}
						boolean found = false;
						for (int i = start - 1; i >= 0; i--) {
							if (found) {
								if (isSeparator(text[i])) {
									break;
								}
								start = i;
							} else if (!isSeparator(text[i])) {
								found = true;
								start = i;
							}
						}
					}
					if (trailingScore > 2) {
						if (trailingScore == 4) {
							boolean found = false;
							for (int i = end + 1; i < text.length; i++) {
								if (found) {
									if (marks[i] != '*') {
										break;
									}
									end = i;
								} else if (marks[i] == '*') {
									found = true;
									end = i;
								}
							}
						}
						boolean found = false;
						for (int i = end + 1; i < text.length; i++) {
							if (found) {
								if (isSeparator(text[i])) {
									break;
								}
								end = i;
							} else if (!isSeparator(text[i])) {
								found = true;
								end = i;
							}
						}
					}
					for (int i = start; i <= end; i++) {
						text[i] = '*';
					}
				}
			}
			offset = matchStart + advance;
			matchStart = offset;
		}
	}

	private static byte toCharCode(char c) {
		if (c >= 'a' && c <= 'z') {
			return (byte) (c - 'a' + 1);
		} else if (c == '\'') {
			return 28;
		} else if (c >= '0' && c <= '9') {
			return (byte) (c - '0' + 29);
		} else {
			return 27;
		}
	}

	private static int prefixScore(char[] text, char[] marks, int pos) {
		if (pos == 0) {
			return 2;
		} else {
			for (int i = pos - 1; i >= 0; i--) {
				if (!isSeparator(text[i])) {
					break;
				}
				if (text[i] == '@') {
					return 3;
				}
			}
			int stars = 0;
			for (int i = pos - 1; i >= 0; i--) {
				if (!isSeparator(marks[i])) {
					break;
				}
				if (marks[i] == '*') {
					stars++;
				}
			}
			if (stars >= 3) {
				return 4;
			} else if (isSeparator(text[pos - 1])) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private static int leetMatch(char current, char pattern, char next) {
		if (pattern == current) {
			return 1;
		} else if (pattern == 'o' && current == '0') {
			return 1;
		} else if (pattern == 'o' && current == '(' && next == ')') {
			return 2;
		} else if (pattern == 'c' && (current == '(' || current == '<' || current == '[')) {
			return 1;
		} else if (pattern == 'e' && current == '\u20AC') {
			return 1;
		} else if (pattern == 's' && current == '$') {
			return 1;
		} else if (pattern == 'l' && current == 'i') {
			return 1;
		} else {
			return 0;
		}
	}

	public static String censor(String text) {
		char[] textArray = text.toCharArray();
		collapseSpaces(textArray);
		String trimmed = new String(textArray).trim();
		char[] filtered = trimmed.toLowerCase().toCharArray();
		String lower = trimmed.toLowerCase();
		applySuffixPatterns(filtered);
		applyPatterns(filtered);
		applyExceptions(filtered);
		maskNumbers(filtered);
		for (String word : blockedWords) {
			int lastIndex = -1;

			while ((lastIndex = lower.indexOf(word, lastIndex + 1)) != -1) {
				char[] replacement = word.toCharArray();
				System.arraycopy(replacement, 0, filtered, lastIndex, replacement.length);
			}
		}
		restoreCase(trimmed.toCharArray(), filtered);
		normalizeWordCase(filtered);
		return new String(filtered).trim();
	}

	private static boolean isSeparator(char c) {
		if (!isLetter(c) && !isDigit(c)) {
			return true;
		} else {
			return false;
		}
	}

	private static int suffixScoreAt(char[] marks, int pos, char[] text) {
		if (pos + 1 == text.length) {
			return 2;
		} else {
			for (int i = pos + 1; i < text.length; i++) {
				if (!isSeparator(text[i])) {
					break;
				}
				if (text[i] == '.' || text[i] == ',') {
					return 3;
				}
			}
			int stars = 0;
			for (int i = pos + 1; i < text.length; i++) {
				if (!isSeparator(marks[i])) {
					break;
				}
				if (marks[i] == '*') {
					stars++;
				}
			}
			if (stars >= 3) {
				return 4;
			} else if (isSeparator(text[pos + 1])) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	private static boolean isLetter(char c) {
		if (c >= 'a' && c <= 'z' || c >= 'A' && c <= 'Z') {
			return true;
		} else {
			return false;
		}
	}

	private static void restoreCase(char[] original, char[] filtered) {
		for (int i = 0; i < original.length; i++) {
			if (filtered[i] != '*' && isUpperCase(original[i])) {
				filtered[i] = original[i];
			}
		}
	}

	private static void loadAll(Buffer hashBuf, Buffer patternBuf, Buffer exceptionBuf, Buffer suffixBuf) {
		loadCharPatterns(patternBuf);
		loadExceptions(exceptionBuf);
		loadHashes(hashBuf);
		loadSuffixes(suffixBuf);
	}

	private static boolean isExemptWord(char[] chars) {
		boolean allDigits = true;
		for (int i = 0; i < chars.length; i++) {
			if (!isDigit(chars[i]) && chars[i] != 0) {
				allDigits = false;
			}
		}
		if (allDigits) {
			return true;
		} else {
			int hash = wordHash(chars);
			int lo = 0;
			if (hash == knownHashes[lo]) {
				return true;
			}
			int hi = knownHashes.length - 1;
			if (hash == knownHashes[hi]) {
				return true;
			}
			do {
				int mid = (lo + hi) / 2;
				if (hash == knownHashes[mid]) {
					return true;
				}
				if (hash < knownHashes[mid]) {
					hi = mid;
				} else {
					lo = mid;
				}
			} while (lo != hi && lo + 1 != hi);
			return false;
		}
	}

	private static void loadPairTable(Buffer buf, char[][] patterns, byte[][][] pairs) {
		for (int i = 0; i < patterns.length; i++) {
			char[] chars = new char[buf.readUnsignedByte()];
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) buf.readUnsignedByte();
			}
			patterns[i] = chars;
			byte[][] table = new byte[buf.readUnsignedByte()][2];
			for (int k = 0; k < table.length; k++) {
				table[k][0] = (byte) buf.readUnsignedByte();
				table[k][1] = (byte) buf.readUnsignedByte();
			}
			if (table.length > 0) {
				pairs[i] = table;
			}
		}
	}

	private static char[][] exceptionWords;
	private static int[] suffixCounts;
	private static char[][] suffixPatterns;
	private static byte[][][] patternPairs;

	// Masks runs of four consecutive numbers of at most 255 (IP-address-like sequences).
	private static void maskNumbers(char[] text) {
		int pos = 0;
		int streak = 0;
		int runStart = 0;
		int digitStart;
		while ((digitStart = findNextDigit(text, pos)) != -1) {
			boolean interrupted = false;
			for (int i = pos; i >= 0 && i < digitStart && !interrupted; i++) {
				if (!isSeparator(text[i]) && !isSkippableLetter(text[i])) {
					interrupted = true;
				}
			}
			if (interrupted) {
				streak = 0;
			}
			if (streak == 0) {
				runStart = digitStart;
			}
			pos = skipDigits(text, digitStart);
			int value = 0;
			for (int i = digitStart; i < pos; i++) {
				value = value * 10 + text[i] - '0';
			}
			if (value <= 255 && pos - digitStart <= 8) {
				streak++;
			} else {
				streak = 0;
			}
			if (streak == 4) {
				for (int i = runStart; i < pos; i++) {
					text[i] = '*';
				}
				streak = 0;
			}
		}
	}

	private static void loadSuffixes(Buffer buf) {
		suffixPatterns = new char[buf.readUnsignedShort()][];
		suffixCounts = new int[suffixPatterns.length];
		for (int index = 0; index < suffixPatterns.length; index++) {
			suffixCounts[index] = buf.readUnsignedByte();
			char[] pattern = new char[buf.readUnsignedByte()];
			for (int k = 0; k < pattern.length; k++) {
				pattern[k] = (char) buf.readUnsignedByte();
			}
			suffixPatterns[index] = pattern;
		}
	}

	private static boolean isDigit(char c) {
		if (c >= '0' && c <= '9') {
			return true;
		} else {
			return false;
		}
	}

	private static void loadCharArrays(char[][] arrays, Buffer buf) {
		for (int index = 0; index < arrays.length; index++) {
			char[] chars = new char[buf.readUnsignedByte()];
			for (int k = 0; k < chars.length; k++) {
				chars[k] = (char) buf.readUnsignedByte();
			}
			arrays[index] = chars;
		}
	}

	private static void maskWords(char[] text, char[] pattern, char[] marks, char[] copy) {
		if (pattern.length > text.length) {
			return;
		}
		int offset = 0;
		for (int matchStart = 0; offset <= text.length - pattern.length; matchStart = offset) {
			int pos = matchStart;
			int patternIndex = 0;
			int advance = 1;
			while (pos < text.length) {
				char current = text[pos];
				char next = '\u0000';
				if (pos + 1 < text.length) {
					next = text[pos + 1];
				}
				int score;
				if (patternIndex < pattern.length && (score = leetMatch(current, pattern[patternIndex], next)) > 0) {
					patternIndex++;
					pos += score;
					continue;
				}
				if (patternIndex == 0) {
					break;
				}
				if ((score = leetMatch(current, pattern[patternIndex - 1], next)) > 0) {
					pos += score;
					if (patternIndex == 1) {
						advance++;
					}
					continue;
				}
				if (patternIndex >= pattern.length) {
					break;
				}
				if (!isSeparator(current)) {
					break;
				}
				pos++;
			}
			if (patternIndex >= pattern.length) {
				boolean accept = false;
				int leadingScore = prefixScore(text, copy, matchStart);
				int trailingScore = suffixScoreAt(marks, pos - 1, text);
				if (leadingScore > 2 || trailingScore > 2) {
					accept = true;
				}
				if (accept) {
					for (int i = matchStart; i < pos; i++) {
						text[i] = '*';
					}
				}
			}
			offset = matchStart + advance;
			matchStart = offset;
		}
	}

	private static void applyExceptions(char[] text) {
		char[] copy = text.clone();
		matchPattern(null, copy, new char[]{});
		char[] marks = text.clone();
		matchPattern(null, marks, new char[]{});
		for (int index = exceptionWords.length - 1; index >= 0; index--) {
			char[] pattern = exceptionWords[index];
			maskWords(text, pattern, marks, copy);
		}
	}
}
