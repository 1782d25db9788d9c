/*
 * Base type for stored resources, holding each one's ID; dealloc does nothing.
 */
package net.renveno.android.resources;

public class IResource
{
    String m_nsstrID;

    public void setID(  String _nsstrID)
    {
        m_nsstrID = _nsstrID;
    }

    String getID()
    {
        return m_nsstrID;
    }

    void dealloc()
    {
    }
}
