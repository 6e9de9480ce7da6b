/*
 * Connection that passes its name and config unchanged to BaseSpdConnection.
 */
package PellaLio;

class NamedSpdConnection extends BaseSpdConnection
{
    public NamedSpdConnection(String name, SpdConfig config)
    {
        super(name, config);
    }
}
