/*
 * A Parameter holding a string value set at construction and reported as ParamType.String.
 */
package hl.productor.fxlib;

public class StringParameter extends Parameter {

    String value = "";

    public StringParameter(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public ParamType getType() {
        return ParamType.String;
    }

    public String getStringValue() {
        return value;
    }

}
