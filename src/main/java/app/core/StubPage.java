/*
 * Empty control item with no members of its own beyond the ControlItem type.
 */
package app.core;

public class StubPage implements ControlItem {

}
