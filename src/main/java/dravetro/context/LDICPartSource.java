package dravetro.context;

import dravetro.ldraw.LDrawPartOrigin;

public abstract class LDICPartSource {
	public final LDrawPartOrigin origin;

	public LDICPartSource(LDrawPartOrigin iorigin) {
		origin = iorigin;
	}

	public abstract String getType();

	public abstract String getDest();
}
