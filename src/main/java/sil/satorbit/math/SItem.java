/*
 * One zbrak bracket: x1 is the lower end, and x2 is one scan step later.
 */
package sil.satorbit.math;

public class SItem
{

	double x1;
	double x2;

	public SItem(final double x1,final double x2)
	{
		this.x1 = x1;
		this.x2 = x2;
	}

	public double getX1() {
		return x1;
	}

	public void setX1(double x1) {
		this.x1 = x1;
	}

	public double getX2() {
		return x2;
	}

	public void setX2(double x2) {
		this.x2 = x2;
	}
}
