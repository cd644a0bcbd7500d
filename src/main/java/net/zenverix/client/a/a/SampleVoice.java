/*
 * Mixes one 8-bit sample into an int buffer at a chosen pitch and volume, with optional looping
 * and linear volume fades. Playback state is a position with 8 fraction bits plus a signed rate
 * that is added to it once per output sample; a negative rate plays backwards. render applies the
 * loop rules and hands each run up to a loop or sample edge to renderForward or renderBackward.
 * Those pick an exact or interpolated kernel, faded or steady, and each kernel writes the position
 * back into the voice, plus the volume when fading. advance applies the same position, loop and
 * fade rules without producing sound.
 */
package net.zenverix.client.a.a;

import net.zenverix.client.Client;

public final class SampleVoice extends VoiceBase {
    /**
     * Amplitude multiplier. The steady kernels multiply each sample, scaled by 256, by it
     * directly; during a fade it moves by volumeDelta once per output sample.
     */
    private int volume;
    /**
     * Playback point in 1/256ths of a sample: position >> 8 is the index and position & 255 the
     * fraction, so 1000 << 8 is exactly sample 1000.
     */
    private int position;
    /**
     * Step added to position per output sample, in 1/256ths. 256 plays at the stored pace, and the
     * sign gives the direction, which each ping-pong bounce flips.
     */
    private int rate;

    /**
     * Output samples left in the current volume ramp; 0 means no fade is running.
     */
    private int fadeRemaining;
    /**
     * Added to volume once per output sample while fadeRemaining is positive.
     */
    private int volumeDelta;
    /**
     * Volume taken when the ramp ends; Integer.MIN_VALUE instead stops the voice at that point.
     */
    private int targetVolume;
    /**
     * Right shift applied to the mixed product, but only in the fading kernels; the steady kernels
     * do not shift.
     */
    private int volumeShift;

    /**
     * Whole sample indices, start inclusive and end exclusive; when end <= start, render and
     * advance clear loopCount, so the sample plays through once.
     */
    private final int loopStart;
    private final int loopEnd;

    /**
     * When set, playback reverses direction at each loop edge instead of wrapping to the other
     * edge.
     */
    private boolean pingPong;
    /**
     * Negative loops forever, 0 plays on to the sample's end, and a positive value is the number
     * of wraps or bounces still allowed.
     */
    private int loopCount;

    /**
     * Exact path for a rate of exactly 256 from a whole position. Shifting vol and its step left by
     * 8 gives the same scale as the interpolated path, sample * 256 * vol >> shift.
     */
    private static final int mixForward(byte[] source, int[] out, int pos, int outPos, int vol, int shift,
                                        int volDelta, int end, int outEnd, int bound, SampleVoice voice) {
        // pos is whole here, because callers check position & 255, so >> 8 loses nothing; bound -
        // pos is then the count of samples left before the bound.
        pos >>= 8;
        bound >>= 8;
        vol <<= 8;
        volDelta <<= 8;
        if ((end = outPos + bound - pos) > outEnd) {
            end = outEnd;
        }
        // Unrolled by four: lowering end by 3 keeps all four writes below it. For example, 10
        // samples take 2 passes here and the other 2 samples go through the loop below.
        for (end -= 3; outPos < end; ) {
            out[outPos++] += (source[pos++] * vol) >> shift;
            vol += volDelta;
            out[outPos++] += (source[pos++] * vol) >> shift;
            vol += volDelta;
            out[outPos++] += (source[pos++] * vol) >> shift;
            vol += volDelta;
            out[outPos++] += (source[pos++] * vol) >> shift;
            vol += volDelta;
        }
        for (end += 3; outPos < end; ) {
            out[outPos++] += (source[pos++] * vol) >> shift;
            vol += volDelta;
        }
        // Write back in the voice's scale: remove the 256 factor from volume and restore the
        // fraction bits on position.
        voice.volume = vol >> 8;
        voice.position = pos << 8;
        return outPos;
    }

    /**
     * Mixes with linear interpolation between neighbouring samples while volume moves by volDelta
     * per output sample; value, scratch and end arrive as 0 and serve only as working variables.
     */
    private static final int mixForwardInterpolated(int value, int scratch, byte[] source, int[] out,
                                                    int pos, int outPos, int vol, int shift, int volDelta,
                                                    int end, int outEnd, int bound, SampleVoice voice,
                                                    int rate, int lastSample) {
        // Steps that keep pos < bound - 256, so source[scratch + 1] stays below the bound, number
        // ceil((bound - 256 - pos) / rate). With bound 1000 << 8, pos 998 << 8 and rate 256, that
        // is 511 / 256 = 1 step. A zero rate would divide by zero, so it fills to outEnd instead.
        if (rate == 0 || (end = outPos + (bound - pos + rate - 257) / rate) > outEnd) {
            end = outEnd;
        }
        while (outPos < end) {
            scratch = pos >> 8;
            value = source[scratch];
            // The output is value * 256 plus the gap to the next sample times the fraction. For
            // example, value 10, next 20 and fraction 128 give 2560 + 1280 = 3840, which is then
            // scaled by vol and shifted.
            out[outPos++] += (((value << 8) + ((source[scratch + 1] - value) * (pos & 255))) * vol) >> shift;
            vol += volDelta;
            pos += rate;
        }
        // at the bound, interpolate towards lastSample instead of the next stored sample
        if (rate == 0 || (end = outPos + (bound - pos + rate - 1) / rate) > outEnd) {
            end = outEnd;
        }
        scratch = lastSample;
        while (outPos < end) {
            value = source[pos >> 8];
            out[outPos++] += (((value << 8) + ((scratch - value) * (pos & 255))) * vol) >> shift;
            vol += volDelta;
            pos += rate;
        }
        // Both are stored unscaled, since this kernel never rescales them.
        voice.volume = vol;
        voice.position = pos;
        return outPos;
    }

    /**
     * Same bounds and interpolation as mixForwardInterpolated, but at a fixed volume with no
     * shift, so each output gains the interpolated value * 256 * vol, and volume is not written
     * back.
     */
    private static final int mixForwardInterpolatedSteady(int value, int scratch, byte[] source, int[] out,
                                                          int pos, int outPos, int vol, int end, int outEnd,
                                                          int bound, SampleVoice voice, int rate, int lastSample) {
        if (rate == 0 || (end = outPos + (bound - pos + rate - 257) / rate) > outEnd) {
            end = outEnd;
        }
        while (outPos < end) {
            scratch = pos >> 8;
            value = source[scratch];
            out[outPos++] += ((value << 8) + ((source[scratch + 1] - value) * (pos & 255))) * vol;
            pos += rate;
        }
        // at the bound, interpolate towards lastSample instead of the next stored sample
        if (rate == 0 || (end = outPos + (bound - pos + rate - 1) / rate) > outEnd) {
            end = outEnd;
        }
        scratch = lastSample;
        while (outPos < end) {
            value = source[pos >> 8];
            out[outPos++] += ((value << 8) + ((scratch - value) * (pos & 255))) * vol;
            pos += rate;
        }
        voice.position = pos;
        return outPos;
    }

    private static final int mixBackward(byte[] source, int[] out, int pos, int outPos, int vol,
                                         int shift, int volDelta, int end, int outEnd,
                                         int bound, SampleVoice voice) {
        pos >>= 8;
        bound >>= 8;
        vol <<= 8;
        volDelta <<= 8;
        // Indices run from pos down to bound inclusive, pos - bound + 1 of them, so a backward run
        // also plays the loop-start sample; pos 10 and bound 4 give 7 samples.
        if ((end = outPos + pos - (bound - 1)) > outEnd) {
            end = outEnd;
        }
        // Same four-way unrolling as the forward kernel, reading downward.
        for (end -= 3; outPos < end; ) {
            out[outPos++] += (source[pos--] * vol) >> shift;
            vol += volDelta;
            out[outPos++] += (source[pos--] * vol) >> shift;
            vol += volDelta;
            out[outPos++] += (source[pos--] * vol) >> shift;
            vol += volDelta;
            out[outPos++] += (source[pos--] * vol) >> shift;
            vol += volDelta;
        }
        for (end += 3; outPos < end; ) {
            out[outPos++] += (source[pos--] * vol) >> shift;
            vol += volDelta;
        }
        // Remove the 256 factor from volume and restore the fraction bits on position, as in
        // mixForward.
        voice.volume = vol >> 8;
        voice.position = pos << 8;
        return outPos;
    }

    /**
     * Backward counterpart of mixForwardInterpolated: rate is negative, and each output is
     * source[index - 1] * 256 plus (source[index] - source[index - 1]) times the fraction, where
     * index is pos >> 8.
     */
    private static final int mixBackwardInterpolated(int value, int scratch, byte[] source, int[] out,
                                                     int pos, int outPos, int vol, int shift, int volDelta,
                                                     int end, int outEnd, int bound, SampleVoice voice,
                                                     int rate, int lastSample) {
        // With rate -r this gives floor((pos - bound - 256) / r) + 1 steps, exactly those with pos
        // >= bound + 256, so index - 1 never drops below bound >> 8; a zero rate fills to outEnd.
        if (rate == 0 || (end = outPos + (bound + 256 - pos + rate) / rate) > outEnd) {
            end = outEnd;
        }
        while (outPos < end) {
            scratch = pos >> 8;
            value = source[scratch - 1];
            out[outPos++] += (((value << 8) + ((source[scratch] - value) * (pos & 255))) * vol) >> shift;
            vol += volDelta;
            pos += rate;
        }
        // at the bound, interpolate from lastSample instead of the previous stored sample
        if (rate == 0 || (end = outPos + (bound - pos + rate) / rate) > outEnd) {
            end = outEnd;
        }
        value = lastSample;
        scratch = rate;
        while (outPos < end) {
            out[outPos++] += (((value << 8) + ((source[pos >> 8] - value) * (pos & 255))) * vol) >> shift;
            vol += volDelta;
            pos += scratch;
        }
        voice.volume = vol;
        voice.position = pos;
        return outPos;
    }

    /**
     * Fixed-volume, unshifted form of mixBackwardInterpolated; volume is not written back.
     */
    private static final int mixBackwardInterpolatedSteady(int value, int scratch, byte[] source, int[] out,
                                                           int pos, int outPos, int vol, int end, int outEnd,
                                                           int bound, SampleVoice voice, int rate, int lastSample) {
        if (rate == 0 || (end = outPos + (bound + 256 - pos + rate) / rate) > outEnd) {
            end = outEnd;
        }
        while (outPos < end) {
            scratch = pos >> 8;
            value = source[scratch - 1];
            out[outPos++] += ((value << 8) + ((source[scratch] - value) * (pos & 255))) * vol;
            pos += rate;
        }
        // at the bound, interpolate from lastSample instead of the previous stored sample
        if (rate == 0 || (end = outPos + (bound - pos + rate) / rate) > outEnd) {
            end = outEnd;
        }
        value = lastSample;
        scratch = rate;
        while (outPos < end) {
            out[outPos++] += ((value << 8) + ((source[pos >> 8] - value) * (pos & 255))) * vol;
            pos += scratch;
        }
        voice.position = pos;
        return outPos;
    }

    private static final int mixBackwardSteady(byte[] source, int[] out, int pos, int outPos,
                                               int vol, int end, int outEnd, int bound,
                                               SampleVoice voice) {
        // Exact backward copy at a fixed volume: whole indices from pos down to bound inclusive,
        // each sample times vol * 256.
        pos >>= 8;
        bound >>= 8;
        vol <<= 8;
        if ((end = outPos + pos - (bound - 1)) > outEnd) {
            end = outEnd;
        }
        for (end -= 3; outPos < end; ) {
            out[outPos++] += source[pos--] * vol;
            out[outPos++] += source[pos--] * vol;
            out[outPos++] += source[pos--] * vol;
            out[outPos++] += source[pos--] * vol;
        }
        for (end += 3; outPos < end; ) {
            out[outPos++] += source[pos--] * vol;
        }
        voice.position = pos << 8;
        return outPos;
    }

    private static final int mixForwardSteady(byte[] source, int[] out, int pos, int outPos,
                                              int vol, int end, int outEnd, int bound,
                                              SampleVoice voice) {
        // Exact forward copy at a fixed volume: whole indices from pos up to bound exclusive, each
        // sample times vol * 256.
        pos >>= 8;
        bound >>= 8;
        vol <<= 8;
        if ((end = outPos + bound - pos) > outEnd) {
            end = outEnd;
        }
        for (end -= 3; outPos < end; ) {
            out[outPos++] += source[pos++] * vol;
            out[outPos++] += source[pos++] * vol;
            out[outPos++] += source[pos++] * vol;
            out[outPos++] += source[pos++] * vol;
        }
        for (end += 3; outPos < end; ) {
            out[outPos++] += source[pos++] * vol;
        }
        voice.position = pos << 8;
        return outPos;
    }

    /**
     * pitch is already the per-output-sample step in 1/256ths. Playback starts at sample 0, and
     * fadeRemaining and loopCount keep their default of 0.
     */
    private SampleVoice(SoundSample sample, int pitch, int volume) {
        this.sample = sample;
        loopStart = sample.loopStart;
        loopEnd = sample.loopEnd;
        rate = pitch;
        this.volume = volume;
        position = 0;
    }

    public static final SampleVoice create(SoundSample sample, int rate, int volume) {
        // A missing or empty sample yields null instead of a voice.
        if (sample.samples == null || sample.samples.length == 0) {
            return null;
        }
        // Step = 256 * sampleRate * rate / (100 * output rate), computed in long because the
        // product can exceed int. With a 22050 Hz sample on a 22050 Hz output, rate 100 gives 256
        // (the stored pace) and rate 200 gives 512.
        return new SampleVoice(sample, (int) ((256L * sample.sampleRate) * rate / (100 * Client
                .sampleRate)), volume);
    }

    /**
     * Takes the voice's lock, the same one render and advance hold.
     */
    public final synchronized void setLoopCount(int count) {
        loopCount = count;
    }

    @Override
    final int getLoudness() {
        int vol;
        // Magnitude of three times the volume: volume 50 and volume -50 both give 150.
        if ((vol = volume * 3) < 0) {
            vol = -vol;
        }
        int loudness;
        // A one-shot voice drops linearly with progress, so halfway through, 150 becomes 75. An
        // endless loop keeps the full value, and a counted loop is reduced by the share of the
        // sample before loopStart.
        if (loopCount == 0) {
            loudness = vol - (vol * position) / (sample.samples.length << 8);
        } else {
            if (loopCount < 0) {
                loudness = vol;
            } else {
                loudness = vol - (vol * loopStart) / sample.samples.length;
            }
        }
        // Capped at 255.
        return loudness <= 255 ? loudness : 255;
    }

    @Override
    public final synchronized void advance(int length) {
        // Move the fade on first. If the ramp ends within this span, a stop target stops the voice
        // and shortens the span to the samples the fade had left; otherwise volume jumps to the
        // target. A shorter span adds volumeDelta * length at once.
        if (fadeRemaining > 0) {
            if (length >= fadeRemaining) {
                if (targetVolume == Integer.MIN_VALUE) {
                    stop();
                    length = fadeRemaining;
                } else {
                    volume = targetVolume;
                }
                fadeRemaining = 0;
            } else {
                volume += volumeDelta * length;
                fadeRemaining -= length;
            }
        }
        // Move the position, then fold it back into the loop or pin it at the sample's end by the
        // same rules render uses, without mixing.
        position += rate * length;
        int start = loopStart << 8;
        int end = loopEnd << 8;
        int sampleLength = sample.samples.length << 8;
        int loopLength;
        // An empty or inverted loop cannot repeat, so it plays as a one-shot.
        if ((loopLength = end - start) <= 0) {
            loopCount = 0;
        }
        if (loopCount < 0) {
            // endless loop
            if (pingPong) {
                if (rate < 0) {
                    if (position >= start) {
                        return;
                    }
                    // Reflect about the loop start: a position 10 units below start lands at start
                    // + 9, and the direction flips.
                    position = start + start - 1 - position;
                    rate = -rate;
                }
                // One large step can cross the loop several times, so bouncing repeats until the
                // position lies inside.
                while (true) {
                    if (position < end) {
                        return;
                    }
                    // Reflect about the end: end + 10 becomes end - 11, since end - 1 is the last
                    // point inside.
                    position = end + end - 1 - position;
                    rate = -rate;
                    if (position >= start) {
                        return;
                    }
                    position = start + start - 1 - position;
                    rate = -rate;
                }
            }
            if (rate < 0) {
                if (position < start) {
                    // Wrap backward by whole loop lengths. With start 100 << 8 and end 300 << 8, a
                    // position 1000 below start comes out 1000 below end.
                    position = end - 1 - (end - 1 - position) % loopLength;
                    return;
                }
            } else if (position >= end) {
                // Wrap forward by whole loop lengths. With the same loop, a position of 80000,
                // which is 3200 past end, becomes 28800, which is 3200 past start.
                position = start + (position - start) % loopLength;
                return;
            }
        } else {
            // Counted or one-shot play. The labelled block lets a ping-pong count that runs out
            // leave both loops and reach the end-of-sample check.
            bounce:
            {
                if (loopCount > 0) {
                    if (pingPong) {
                        if (rate < 0) {
                            if (position >= start) {
                                return;
                            }
                            position = start + start - 1 - position;
                            rate = -rate;
                            // Each bounce spends one unit of the count; at 0 the position keeps
                            // its new direction and plays on to a sample edge.
                            if (--loopCount == 0) {
                                break bounce;
                            }
                        }
                        do {
                            if (position < end) {
                                return;
                            }
                            position = end + end - 1 - position;
                            rate = -rate;
                            if (--loopCount == 0) {
                                break;
                            }
                            if (position >= start) {
                                return;
                            }
                            position = start + start - 1 - position;
                            rate = -rate;
                        } while (--loopCount != 0);
                    } else if (rate < 0) {
                        if (position >= start) {
                            return;
                        }
                        int loops;
                        // loops is the number of whole loop lengths the position has passed below
                        // the end. If the count allows that many, wrap by them and keep looping.
                        if ((loops = (end - 1 - position) / loopLength) < loopCount) {
                            position += loopLength * loops;
                            loopCount -= loops;
                            return;
                        }
                        position += loopLength * loopCount;
                        loopCount = 0;
                    } else {
                        if (position < end) {
                            return;
                        }
                        int loops;
                        // With loopCount 3 and the position at start + 2.5 loop lengths, loops is
                        // 2, so the position moves back to start + 0.5 lengths and 1 wrap remains.
                        if ((loops = (position - start) / loopLength) < loopCount) {
                            position -= loopLength * loops;
                            loopCount -= loops;
                            return;
                        }
                        // The count is spent, so the position may still be at or past end and is
                        // handled by the check below.
                        position -= loopLength * loopCount;
                        loopCount = 0;
                    }
                }
            }
            // Outside any loop, passing either end of the sample pins the position to the last
            // valid point and stops the voice.
            if (rate < 0) {
                if (position < 0) {
                    position = 0;
                    stop();
                    return;
                }
            } else if (position >= sampleLength) {
                position = sampleLength - 1;
                stop();
            }
        }
    }

    @Override
    public final synchronized int render(int[] samples, int offset, int length) {
        // A silent voice that is not fading toward an audible volume is only advanced, and 0
        // reports that nothing was mixed; every other path returns 1.
        if (volume == 0 && (fadeRemaining == 0 || targetVolume == 0 || targetVolume == Integer
                .MIN_VALUE)) {
            advance(length);
            return 0;
        }
        int start = loopStart << 8;
        int end = loopEnd << 8;
        int sampleLength = sample.samples.length << 8;
        int loopLength;
        if ((loopLength = end - start) <= 0) {
            loopCount = 0;
        }
        // outPos moves from offset towards offset + length; each renderForward or renderBackward
        // call adds into samples from outPos and returns where it stopped.
        int outPos = offset;
        int outEnd = length + offset;
        if (loopCount < 0) {
            // endless loop
            if (pingPong) {
                if (rate < 0) {
                    // lastSample is the neighbour blended in at the edge. In ping-pong mode it is
                    // the edge sample itself, since playback reflects there.
                    outPos = renderBackward(samples, outPos, start, outEnd, sample.samples[loopStart]);
                    if (position >= start) {
                        return 1;
                    }
                    position = start + start - 1 - position;
                    rate = -rate;
                }
                while (true) {
                    // If position is still below end, the buffer filled first. Otherwise the edge
                    // was reached, so the position is reflected and mixing goes on.
                    outPos = renderForward(samples, outPos, end, outEnd, sample.samples[loopEnd - 1]);
                    if (position < end) {
                        return 1;
                    }
                    position = end + end - 1 - position;
                    rate = -rate;
                    outPos = renderBackward(samples, outPos, start, outEnd, sample.samples[loopStart]);
                    if (position >= start) {
                        return 1;
                    }
                    position = start + start - 1 - position;
                    rate = -rate;
                }
            }
            if (rate < 0) {
                while (true) {
                    // When wrapping backward, the sample before loopStart in play order is the one
                    // at loopEnd - 1.
                    outPos = renderBackward(samples, outPos, start, outEnd, sample.samples[loopEnd - 1]);
                    if (position >= start) {
                        return 1;
                    }
                    position = end - 1 - (end - 1 - position) % loopLength;
                }
            }
            while (true) {
                // When wrapping forward, the sample after loopEnd - 1 is the one at loopStart.
                outPos = renderForward(samples, outPos, end, outEnd, sample.samples[loopStart]);
                if (position < end) {
                    return 1;
                }
                position = start + (position - start) % loopLength;
            }
        }
        // Counted loops; once the count is spent, the block ends and playback runs on to the
        // sample's edge.
        bounce:
        {
            if (loopCount > 0) {
                if (pingPong) {
                    if (rate < 0) {
                        outPos = renderBackward(samples, outPos, start, outEnd, sample.samples[loopStart]);
                        if (position >= start) {
                            return 1;
                        }
                        position = start + start - 1 - position;
                        rate = -rate;
                        if (--loopCount == 0) {
                            break bounce;
                        }
                    }
                    do {
                        outPos = renderForward(samples, outPos, end, outEnd, sample.samples[loopEnd - 1]);
                        if (position < end) {
                            return 1;
                        }
                        position = end + end - 1 - position;
                        rate = -rate;
                        if (--loopCount == 0) {
                            break;
                        }
                        outPos = renderBackward(samples, outPos, start, outEnd, sample.samples[loopStart]);
                        if (position >= start) {
                            return 1;
                        }
                        position = start + start - 1 - position;
                        rate = -rate;
                    } while (--loopCount != 0);
                } else {
                    if (rate < 0) {
                        int loops;
                        do {
                            // Each time the run reaches the loop start, wrap by as many whole
                            // lengths as were crossed, spend that many wraps from the count, and
                            // mix again.
                            outPos = renderBackward(samples, outPos, start, outEnd, sample.samples[loopEnd - 1]);
                            if (position >= start) {
                                return 1;
                            }
                            if ((loops = (end - 1 - position) / loopLength) < loopCount) {
                                position += loopLength * loops;
                                loopCount -= loops;
                                continue;
                            }
                            position += loopLength * loopCount;
                            loopCount = 0;
                            break;
                        } while (true);
                    } else {
                        int loops;
                        do {
                            outPos = renderForward(samples, outPos, end, outEnd, sample.samples[loopStart]);
                            if (position < end) {
                                return 1;
                            }
                            if ((loops = (position - start) / loopLength) < loopCount) {
                                position -= loopLength * loops;
                                loopCount -= loops;
                                continue;
                            }
                            position -= loopLength * loopCount;
                            loopCount = 0;
                            break;
                        } while (true);
                    }
                }
            }
        }
        // Final run to the sample's edge, blending toward 0 past it; reaching the edge pins the
        // position and stops the voice.
        if (rate < 0) {
            renderBackward(samples, outPos, 0, outEnd, 0);
            if (position < 0) {
                position = 0;
                stop();
            }
        } else {
            renderForward(samples, outPos, sampleLength, outEnd, 0);
            if (position >= sampleLength) {
                position = sampleLength - 1;
                stop();
            }
        }
        return 1;
    }

    private int renderBackward(int[] samples, int outPos, int bound, int outEnd, int lastSample) {
        // While a fade runs, mix no further than its remaining length, using the ramping kernels.
        if (fadeRemaining > 0) {
            int fadeEnd;
            if ((fadeEnd = outPos + fadeRemaining) > outEnd) {
                fadeEnd = outEnd;
            }
            // Adding outPos now and subtracting the new outPos after the call takes exactly the
            // number of samples mixed off fadeRemaining.
            fadeRemaining += outPos;
            // The exact kernel needs a step of exactly one sample and a whole position; any other
            // case interpolates.
            if (rate == -256 && (position & 255) == 0) {
                outPos = mixBackward(sample.samples, samples, position, outPos,
                        volume, volumeShift, volumeDelta, 0, fadeEnd, bound, this);
            } else {
                outPos = mixBackwardInterpolated(0, 0, sample.samples, samples, position
                        , outPos, volume, volumeShift, volumeDelta, 0, fadeEnd, bound, this, rate,
                        lastSample);
            }
            fadeRemaining -= outPos;
            if (fadeRemaining == 0) {
                if (targetVolume == Integer.MIN_VALUE) {
                    stop();
                    // Returning outEnd tells the caller the whole buffer is done, so nothing more
                    // is mixed after the stop.
                    return outEnd;
                }
                // The fade has finished without a stop, so the rest of the run mixes at the target
                // volume below.
                volume = targetVolume;
            } else {
                // The fade is still running because the buffer filled or the bound came first; the
                // next call carries it on.
                return outPos;
            }
        }
        // No fade: fixed-volume kernels, chosen by the same rule.
        if (rate == -256 && (position & 255) == 0) {
            return mixBackwardSteady(sample.samples, samples, position, outPos, volume, 0, outEnd, bound, this);
        }
        return mixBackwardInterpolatedSteady(0, 0, sample.samples, samples, position, outPos, volume,
                0, outEnd, bound, this, rate, lastSample);
    }

    /**
     * Forward counterpart of renderBackward, with the same fade handling.
     */
    private int renderForward(int[] samples, int outPos, int bound, int outEnd, int lastSample) {
        if (fadeRemaining > 0) {
            int fadeEnd;
            if ((fadeEnd = outPos + fadeRemaining) > outEnd) {
                fadeEnd = outEnd;
            }
            fadeRemaining += outPos;
            // Exact kernel only for a step of exactly 256 from a whole position.
            if (rate == 256 && (position & 255) == 0) {
                outPos = mixForward(sample.samples, samples, position, outPos,
                        volume, volumeShift, volumeDelta, 0, fadeEnd, bound, this);
            } else {
                outPos = mixForwardInterpolated(0, 0, sample.samples, samples, position
                        , outPos, volume, volumeShift, volumeDelta, 0, fadeEnd, bound, this, rate,
                        lastSample);
            }
            fadeRemaining -= outPos;
            if (fadeRemaining == 0) {
                if (targetVolume == Integer.MIN_VALUE) {
                    stop();
                    return outEnd;
                }
                volume = targetVolume;
            } else {
                return outPos;
            }
        }
        // Fixed-volume forward mix up to bound, exact under the same rule.
        if (rate == 256 && (position & 255) == 0) {
            return mixForwardSteady(sample.samples, samples, position, outPos, volume, 0, outEnd, bound, this);
        }
        return mixForwardInterpolatedSteady(0, 0, sample.samples, samples, position, outPos, volume
                , 0, outEnd, bound, this, rate, lastSample);
    }
}
