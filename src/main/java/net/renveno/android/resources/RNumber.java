/*
 * Holds a single int value as a resource, read and set through accessors.
 */
package net.renveno.android.resources;

public class RNumber  extends IResource {
  
  RNumber()
  {
  }
  int m_iValue;
  public int getValue()
  {
    return m_iValue;  
  }
  public void setValue( int iValue )
  {
    m_iValue = iValue;
  }

}
