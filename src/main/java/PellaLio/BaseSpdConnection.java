package PellaLio;

/**
 * Base of the SPD connections: a name and its settings.
 */
class BaseSpdConnection
{
    protected final String name;
    protected final SpdConfig config;

    public BaseSpdConnection(String name, SpdConfig config)
    {
        this.name = name;
        this.config = config;
    }
}
