/*
 * Declares an empty public class with no fields or methods.
 */
package calvilio.states;

public class PlaceholderState {
}
