/*
 * An action run when a view is clicked; HandleView runs its onOpen action on every tap.
 */
package callback;

public interface ClickAction {
    void run();
}
