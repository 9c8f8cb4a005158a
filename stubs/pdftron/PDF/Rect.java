package pdftron.PDF;

/**
 * Stand-in for the PDFNet SDK's rectangle (the SDK is not served): two corners (x1, y1) and
 * (x2, y2) in page space, whose y axis grows upward.
 */
public class Rect {

	private double mX1, mY1, mX2, mY2;

	public Rect(double x1, double y1, double x2, double y2) {
		mX1 = x1;
		mY1 = y1;
		mX2 = x2;
		mY2 = y2;
	}

	public double getX1() { return mX1; }
	public double getY1() { return mY1; }
	public double getX2() { return mX2; }
	public double getY2() { return mY2; }

	public void setX1(double x1) { mX1 = x1; }
	public void setY1(double y1) { mY1 = y1; }
	public void setX2(double x2) { mX2 = x2; }
	public void setY2(double y2) { mY2 = y2; }
}
