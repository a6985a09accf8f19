/*
 * Passes null bounds to FieldDate, so no fixed dates are parsed, and overrides its bound getters.
 * validateAndConvert calls those getters for each value, so the bounds are worked out anew at
 * every validation.
 */
package net.sf.lanrania.field;

import java.util.Date;

import net.sf.lanrania.util.time.TimeUtil;

import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Date field whose bounds are keywords resolved at each call, so TODAY follows the current date.
 */
public class FieldDynamicDate extends FieldDate
{
  private final String minValue;
  private final String maxValue;

  public FieldDynamicDate(final String name, final boolean optional, final FastDateFormat format, final String minValue, final String maxValue)
  {
    super(name, "DYNAMIC_DATE", optional, format, null, null);
    this.minValue = minValue;
    this.maxValue = maxValue;
  }

  @Override
  protected Date getMinValue()
  {
    // Any minimum other than TODAY, null included, throws here during validation rather than at
    // construction.
    if("TODAY".equalsIgnoreCase(minValue))
      return TimeUtil.today();
    throw new IllegalStateException(minValue);
  }

  @Override
  protected Date getMaxValue()
  {
    if("FUTURE".equalsIgnoreCase(maxValue))
      return TimeUtil.limit();
    throw new IllegalStateException(maxValue);
  }
}
