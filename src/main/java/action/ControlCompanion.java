/*
 * Companion object of ControlService. It holds nothing: the service publishes itself through its
 * own static instance field.
 */
package action;

public final class ControlCompanion {
}
