package rego.printlib.export;

//predefinitions for the SDK
public class preDefiniation {
	//the version of the SDK
	public static final String SDK_VERSION="3.0.7a";
}
