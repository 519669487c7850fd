/*
 * Numerical search on a one-variable Function of Julian date. brent finds a minimum inside a
 * bracket by mixing parabolic and golden-section steps. zbrak scans an interval for sign changes
 * and returns one-step-wide brackets in an SObject, and zbrent refines one bracket to a root.
 * Results are kept in fields (xmin and fx from brent; xroot, fxroot and isroot from zbrent) and
 * read through the getters, so each getter reflects the last run of its method on this instance.
 */
package sil.satorbit.math;

import java.util.Date;

import sil.SGP4.silvio.GlobalSilvio;

public class Brent 
{
	private static final double CGOLD = 0.381966;
	private static final double ZEPS = 1.0e-10;
	private boolean isroot = false;
	
	private static final int ITMAX = 100;
	private static final double EPS = 3.0e-11;

	private double xmin;
	private double fx;

	private double xroot;
	private double fxroot;
	
	
	public Brent() { }
	
	public Brent(double ax, double bx, double cx, Function f, double tol)
	{
		this.brent(ax, bx, cx, f, tol);
	}


	public synchronized void brent(double ax, double bx, double cx, Function f, double tol) 
	{
		// e is the step from two iterations back; a parabolic step must be smaller than half of
		// it, which forces the bracket to shrink.
		double e = 0.0;
		xmin = Double.NaN;
		// a and b become the bracket ends in ascending order whichever way ax and cx arrive; bx is
		// the start point and should lie between them.
		double a = (ax < cx ? ax : cx);
		double b = (ax > cx ? ax : cx);
		double u, etemp, p, r, q, tol1, tol2, d = 0;
		
		double v = bx;
		double w = v;
		double x = w;
		
		double fv = f.f(v);
		double fw = f.f(w);
		fx = f.f(x);
		
		for (int i = 0; i < ITMAX; i++) 
		{
			double xm = 0.5 * (a + b);
			// ZEPS keeps tol1 above zero at x = 0: with tol 1e-4, tol1 is 1e-10 instead of 0, so
			// the stop test can still pass.
			tol1 = tol * Math.abs(x) + ZEPS;
			tol2 = 2.0 * (tol1);
			
			/* Test for done here. */
			if (Math.abs(x - xm) <= (tol2 - 0.5 * (b - a)))
			{ 
				xmin = x;
				return;
			}
			
			if (Math.abs(e) > tol1) 
			{
				/* Construct a trial parabolic fit. */
				r = (x - w) * (fx - fv); 
				q = (x - v) * (fx - fw); 
				p = (x - v) * q - (x - w) * r; 
				q = 2.0 * (q - r); 
				if (q > 0.0) p = -p; 
				q = Math.abs(q); 
				etemp = e; 
				e = d;
				
				/* Determine the acceptability of the parabolic fit */
				if (Math.abs(p) >= Math.abs(0.5*q*etemp) || p <= q*(a-x) || p >= q*(b-x)) 
				{
					/* Take the golden section step into the larger of the two segments */
					e = (x >= xm ? a-x : b-x);
					d = CGOLD*e;
				}
				else 
				{
					/* Take the parabolic step */ 
					d = p/q; 
					u = x+d; 
					if (u-a < tol2 || b-u < tol2) d = SIGN(tol1, xm-x); 
				}
			}
			else
			{
				e = (x>=xm ? a-x : b-x); 
				d = CGOLD*e;
			}
			
			// Steps shorter than tol1 are lengthened to tol1 in d's direction, so f is not
			// evaluated at a point indistinguishable from x.
			u = (Math.abs(d) >= tol1 ? x+d : x+SIGN(tol1,d));
			double fu = f.f(u);
			
			/* This is the one function evaluation per iteration. */
			if (fu <= fx) 
			{  
				/* Now decide what to do with our function evaluation. */
				if (u >= x) {
					a = x; 
				}
				else 
				{
					b = x;
				}
				
				v = w; w = x; x = u;	
				fv = fw;
				fw = fx;
				fx = fu;	
			} 
			else 
			{
				if (u < x) 
				{
					a = u; 
				}
				else
				{  
					b = u;
				}
				
				if (fu <= fw || w == x) 
				{
					v = w;
					w = u;
					fv = fw;
					fw = fu;
				} 
				else if (fu <= fv || v == x || v == w) 
				{
					v = u;
					fv = fu;
				}
			}
		}
		// When ITMAX iterations end without meeting the test, xmin is the best point found, and
		// nothing flags that case.
		xmin = x;
	}
	
	/**
	 * Finds a root of f between the two dates. Convergence is within half of tol plus a relative
	 * 2*EPS term.
	 */
	public synchronized void zbrent(Function f, double x1, double x2,  double tol)
	{ 
		// risolve con metodo di brent 

		int ITMAX=100; 

		// Same strict sign at both ends sets isroot false and leaves xroot as it was; a zero at
		// either end passes.
		double fa,fb; 
		fa= f.f(x1);
		fb= f.f(x2);

		if ((fa>0.0 && fb>0.0) || (fa<0.0 && fb<0.0)) 
		{
			isroot = false; 
			return; 
		}

		double fc,e = 0.0,d = 0.0;

		int iter;
		double a,b,c,tol1,xm,s,p,q,r; 
		a=x1; 
		b=x2; 
		c=x2;
		fc=fb; 

		// Each iteration keeps the root between b and c, with b holding the smaller |f| as the
		// best estimate.
		for (iter=1;iter<=ITMAX;iter++) 
		{ 

			if ((fb>0.0 && fc>0.0) || (fb<0.0 && fc<0.0)) 
			{ 
				/* Rename a, b, c and adjust bounding interval d */ 
				c=a; fc=fa; e=d=b-a; 
			} 

			if (Math.abs(fc)<Math.abs(fb)) 
			{
				a=b; b=c; c=a; fa=fb; fb=fc; fc=fa; 
			} 

			// Example: b = 1000 and tol = 1e-5 give tol1 = 6e-8 + 5e-6 = 5.06e-6.
			tol1=(2.0*EPS*Math.abs(b)+0.5*tol); 
			xm=0.5*(c-b); 

			if ((Math.abs(xm) <= tol1) || (fb == 0.0)) 
			{ 
				xroot=b; 
				fxroot=f.f(b);
				isroot = true; 
				return; 
			} 

			// Interpolation (secant when a equals c, inverse quadratic otherwise) is kept only if
			// it stays inside the bracket and is under half of e; otherwise the step is bisection.
			if (Math.abs(e) >= tol1 && Math.abs(fa) > Math.abs(fb)) 
			{
				s=fb/fa; 

				if (a == c) 
				{ 
					p=2.0*xm*s; 
					q=1.0-s; 
				} 
				else 
				{ 
					q=fa/fc; 
					r=fb/fc; 
					p=s*(2.0*xm*q*(q-r)-(b-a)*(r-1.0)); 
					q=(q-1.0)*(r-1.0)*(s-1.0); 
				} 

				if (p > 0.0) q = -q; 
				p=Math.abs(p); 

				if (2.0*p < (3.0*xm*q-Math.abs(tol1*q)) && p < Math.abs(0.5*e*q)) 
				{
					e=d; d=p/q; 
				} 
				else 
				{ 
					d=xm; 
					e=d; 
				} 

			} 
			else 
			{ 
				d=xm; 
				e=d; 
			} 

			a=b; 
			fa=fb; 

			if (Math.abs(d) > tol1) 
			{
				b+=d; 
			}
			else
			{
				b += SIGN(tol1,xm); 
			}

			fb= f.f(b);
		} 

		// After ITMAX iterations xroot holds 999999999.0 with isroot false, so callers check
		// isroot first.
		xroot = 999999999.0;
		isroot = false; 
		return; 
	}
	
	public synchronized SObject zbrak(Function fx, double x1, double x2)
	{
		// minSep is read through getSat, so fx must return a non-null satellite from getSat.
		double minSep = fx.getSat().getPeriod() * 0.00072 * 0.8; // in JD
		
		// scan step in JD
		double dt = 0.0052208;
		
		double diffx = x2 - x1;
		
		// The loop runs for the whole part of nbmx, stopping up to one step short of x2: x2 - x1 =
		// 0.02 gives nbmx about 3.83, so three steps. If x2 <= x1, the list stays empty.
		double nbmx = (diffx) / dt;
		
		SObject sobject = new SObject();
	
		int i; 
		
		// xb1 starts at 0.0, so the first sign change is accepted whenever x exceeds minSep.
		double x,fp,fc,xb1 = 0.0,xb2; 
		
		dt = (x2 - x1) / nbmx;
		x = x1;

		fp = fx.f(x1); 
		
		for ( i=1;i<=nbmx;i++) 
		{ 

			x += dt;
			
			fc = fx.f(x); 
			// sign change, at least minSep after the previous bracket
			if (fp*fc <= 0.0 && ((x - xb1) > minSep)) 
			{ 
				xb1=x-dt; 
				xb2=x; 
				sobject.setValueInList(xb1, xb2);
			} 

			fp=fc; 

		} 

		return sobject;
		
	} 
	
	/**
	 * Returns |a| with b's sign, where b = 0 counts as positive.
	 */
	private static double SIGN(double a, double b) 
	{ 
		return b >= 0 ? Math.abs(a) : -Math.abs(a); 
	} 

	public synchronized double getXmin() {
		return xmin;
	}

	public synchronized double getFx() {
		return fx;
	}
	
	/**
	 * Meaningful only after zbrent sets isroot true; converts the Julian date through
	 * GlobalSilvio.
	 */
	public Date getXroot() 
	{
		return GlobalSilvio.getDateObjectFromArrayPerTESTBRENT(GlobalSilvio.getDateFromJD(xroot));
	}

	public double getXrootInJD()
	{
		return xroot;
	}

	public double getFxroot() {
		return fxroot;
	}

	public boolean isroot() {
		return isroot;
	}

	public void setIsroot(boolean isroot) 
	{
		this.isroot = isroot;
	}
}
