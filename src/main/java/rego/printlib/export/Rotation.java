package rego.printlib.export;

//enumeration of rotation angles
public enum Rotation {
    RA_0(0),
    RA_90(90),
    RA_180(180),
    RA_270(270);

    //the rotation in degrees
    private int degrees;
    //set the rotation in degrees
    private Rotation(int value) {
        this.degrees = value;
    }

    //return the rotation as the correct enumeration type
    //  code: the rotation in degrees
    public static Rotation fromDegrees(int code) {
		// Any value other than 90, 180 or 270, including negatives and 360, falls through to RA_0,
		// so this never returns null.
		Rotation result = Rotation.RA_0;
		switch (code) {
            //case 0 is default
		    case 90:
		        result = Rotation.RA_90;
			    break;
			case 180:
			    result = Rotation.RA_180;
				break;
			case 270:
			    result = Rotation.RA_270;
				break;
		}
		return result;
	}

	//get the rotation in degrees
	public final int getDegrees() {
        return degrees;
    }
}
