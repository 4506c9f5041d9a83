package rego.printlib.export;

//enumeration of vertical text alignments
public enum VerticalAlign {
    VT_TOP(0),
    VT_MIDDLE(1),
    VT_BOTTOM(2);

    //the alignment's code
    private int code;
    //set the code
    private VerticalAlign(int value) {
        this.code = value;
    }

    //return the alignment as the correct enumeration type
    //  code: the alignment's code
    public static VerticalAlign valueOf(int code) {
        VerticalAlign result = null;
        // The switch is kept by hand, so a new constant needs its own case here as well.
        switch (code) {
            case 0:
                result = VT_TOP;
                break;
            case 1:
                result = VT_MIDDLE;
                break;
            case 2:
                result = VT_BOTTOM;
                break;
        }
        // An unknown code gives null rather than a default alignment.
        return result;
    }

    //get the code of the enumeration
    public final int getCode() {
        return code;
    }
}
