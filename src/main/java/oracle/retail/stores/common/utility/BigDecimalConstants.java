/*
 * Shared BigDecimal constants whose scale is part of the value: zero at scale one and two, one at
 * scale two, one half, and minus one.
 */
package oracle.retail.stores.common.utility;

import java.math.BigDecimal;

/**
 * Constants for big decimals including 0 and 1 in amount and percent
 */
public  interface BigDecimalConstants
{
	public static final BigDecimal POINT_FIVE      = new BigDecimal("0.5");
	public static final BigDecimal ZERO_PERCENT    = BigDecimal.ZERO.setScale(1);
	public static final BigDecimal ZERO_AMOUNT     = BigDecimal.ZERO.setScale(2);	
	public static final BigDecimal ONE_AMOUNT      = BigDecimal.ONE.setScale(2);
	public static final BigDecimal NEGATIVE_ONE    = BigDecimal.ONE.negate();
}
