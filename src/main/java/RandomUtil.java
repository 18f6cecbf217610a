/*
 * Small helpers: halfDifference centres one length within another, and nextBits hands out random
 * bits from one cached int.
 */
import java.util.Random;

public final class RandomUtil {
	private static Random random = null;
	private static int cachedBits = 0;
	
	public static final int halfDifference( int a, int b ) {
		return Math.abs(a-b)>>1;
	}

	/**
	 * Takes the low bits of the cached value and then shifts them off; a new int is drawn when
	 * nothing would remain above them. With bits 3 on 0b1101101 it returns 5 and leaves 0b1101.
	 */
	public static final int nextBits( int bits ) {
		if ( random == null ) {
			random = new Random();
			cachedBits = random.nextInt();
		}
		if ( (cachedBits>>>bits)==0 ) {
			cachedBits = random.nextInt();
		}
		int result = cachedBits & ((power(2,bits))-1);
		cachedBits >>>= bits;
		return result;
	}

	private static final int power( int m, int p ) {
		int n=1;
		for ( ; p>0; --p ) n *= m;
		return n;
	}

	public static final int nextInt( int bits, int range ) {
		return nextBits(bits) % range;
	}
}
