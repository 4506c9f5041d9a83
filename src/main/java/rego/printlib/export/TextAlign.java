package rego.printlib.export;

//enumeration of horizontal text alignments
public enum TextAlign {
    AT_LEFT(0),
    AT_CENTER(1),
    AT_RIGHT(2);

    //the alignment's code
    private int code;
    //set the code
    private TextAlign(int value) {
        this.code = value;
    }

    //return the alignment as the correct enumeration type
    //  code: the alignment's code
    public static TextAlign valueOf(int code) {
        TextAlign result = null;
        // The switch is kept by hand, so a new constant needs its own case here as well.
        switch (code) {
            case 0:
                result = AT_LEFT;
                break;
            case 1:
                result = AT_CENTER;
                break;
            case 2:
                result = AT_RIGHT;
                break;
        }
        // An unknown code gives null.
        return result;
    }

    //get the code of the enumeration
    public final int getCode() {
        return code;
    }
}
