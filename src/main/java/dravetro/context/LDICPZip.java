package dravetro.context;

import dravetro.ldraw.LDrawPartOrigin;

public class LDICPZip extends LDICPartSource {
	private final String dest;

	public LDICPZip(String idest, LDrawPartOrigin iorigin) {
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
