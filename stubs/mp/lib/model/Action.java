package mp.lib.model;

import java.io.Serializable;

/**
 * Stand-in for the payment library's Action: a named choice in the payment screen; handling it
 * offers the choices it holds.
 */
public class Action implements Serializable {
    private final String name;
    private final Action[] actions;

    public Action(String name, Action... actions) {
        this.name = name;
        this.actions = actions;
    }

    public String getName() {
        return name;
    }

    public Action[] getActions() {
        return actions;
    }
}
