package rego.printlib.export;

//enumeration of template modes
public enum TemplateMode {
    TM_NONE(0),
	TM_DT_V1(1),
	TM_DT_V2(2);

    //the template mode's code
	private int code;
	//set the code
	private TemplateMode(int value) {
	    this.code = value;
    }

    //return the template mode as the correct enumeration type
    //  code: the template mode's code
    public static TemplateMode fromCode(int code) {
		// Codes other than 0, 1 and 2 return null, and a switch on a null enum, as in
		// startPrintJob, throws NullPointerException.
		TemplateMode result = null;
		switch (code) {
			case 0:
				result = TM_NONE;
				break;
			case 1:
				result = TM_DT_V1;
				break;
			case 2:
				result = TM_DT_V2;
				break;
		}
		return result;
	}

	//get the code of the enumeration
    public final int getCode() {
        return code;
    }
}
