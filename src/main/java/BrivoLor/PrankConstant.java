package BrivoLor;

/**
 * For example, PF key index 1 reads entry 2, which is printed as PF5.
 */
public class PrankConstant {

	/**
	 * PF numbers printed on the CANPOS II keyboard (type 3), index = PF key index + 1:
	 * its 4 rows of 8 keys are numbered down the columns.
	 */
	public static final int[] CANPOS_ORDERING_LAYOUT = {
		0,
		1, 5,  9, 13, 17, 21, 25, 29,
		2, 6, 10, 14, 18, 22, 26, 30,
		3, 7, 11, 15, 19, 23, 27, 31,
		4, 8, 12, 16, 20, 24, 28, 32 };
}
