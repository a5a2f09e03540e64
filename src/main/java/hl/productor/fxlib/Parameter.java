/*
 * Base for named parameters: each subclass reports its ParamType, and every instance keeps a name,
 * an index and an owning FxLayer.
 */
package hl.productor.fxlib;

public abstract class Parameter {
    public abstract ParamType getType();

    String name = "";

    /**
     * Stays -1 until setIndex assigns a position.
     */
    int index = -1;

    FxLayer owner = null;

    public void setOwner(FxLayer _owner) {
        owner = _owner;
    }

    public String getName() {
        return name;
    }

    public int getIndex() {
        return index;
    }

    public FxLayer getOwner() {
        return owner;
    }

    public void setIndex(int _index) {
        index = _index;
    }
}
