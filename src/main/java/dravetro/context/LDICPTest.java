package dravetro.context;

import dravetro.ldraw.LDrawPartOrigin;

public class LDICPTest extends LDICPartSource {
	public LDICPTest(LDrawPartOrigin iorigin) {
		super(iorigin);
	}

	@Override
	public String getType() {
		return "test";
	}

	@Override
	public String getDest() {
		return "";
	}
}
