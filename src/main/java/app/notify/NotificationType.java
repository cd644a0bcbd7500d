/*
 * The kinds a notification can be given through NotificationBuilder.setType.
 */
package app.notify;

public enum NotificationType {

    DEFAULT, INFO, WARNING, DANGER, SUCCESS

}
