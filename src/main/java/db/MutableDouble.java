/*
 * A double that add changes in place, so one instance can carry a running total across calls.
 */
package db;

public class MutableDouble
{
	private double m_value;

	public MutableDouble(double value)
		{ m_value = value; }

	public void add(double amount)
		{ m_value += amount; }

	public double getValue()
		{ return m_value; }
}
