package dravetro.context;

import dravetro.ldraw.LDrawPartOrigin;

public class LDICPDir extends LDICPartSource {
	private final String dest;

	public LDICPDir(String idest, LDrawPartOrigin iorigin) {
		super(iorigin);
		dest = idest;
	}

	@Override
	public String getType() {
		return "SKELETON";
	}

	@Override
	public String getDest() {
		return dest;
	}
}
