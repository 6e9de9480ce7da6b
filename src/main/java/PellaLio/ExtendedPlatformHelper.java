/*
 * Marker interface that adds no members to PlatformHelper.
 */
package PellaLio;

public interface ExtendedPlatformHelper extends PlatformHelper
{
}
