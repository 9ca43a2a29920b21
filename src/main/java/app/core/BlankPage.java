/*
 * Empty control item that carries no state or behavior beyond the ControlItem type.
 */
package app.core;

public class BlankPage implements ControlItem {

}
