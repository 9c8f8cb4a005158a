package pdftron.Common;

import java.awt.geom.AffineTransform;

/**
 * Stand-in for the PDFNet SDK's affine matrix [a b c d h v] (the SDK is not served): it maps
 * page space (x, y) to device space (a*x + c*y + h, b*x + d*y + v). Only what the app calls,
 * plus the conversion the rasterizer stand-in uses.
 */
public class Matrix2D {

	private final double mA, mB, mC, mD;
	private double mH, mV;

	public Matrix2D(double a, double b, double c, double d, double h, double v) {
		mA = a;
		mB = b;
		mC = c;
		mD = d;
		mH = h;
		mV = v;
	}

	/**
	 * Moves the result of this matrix by (h, v) in device space.
	 */
	public void translate(double h, double v) {
		mH += h;
		mV += v;
	}

	public AffineTransform toAffineTransform() {
		return new AffineTransform(mA, mB, mC, mD, mH, mV);
	}
}
