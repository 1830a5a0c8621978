/*
 * Callback for widget actions; ActionButton calls handle with action 0.
 */
package unnamed;

public interface ChoiceListener {
    public int handle(int action, Object source, Object data);
}
