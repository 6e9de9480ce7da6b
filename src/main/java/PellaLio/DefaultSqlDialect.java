/*
 * A dialect with no overrides, set up with the base class's DEFAULT setting.
 */
package PellaLio;

class DefaultSqlDialect extends DialectBase {

    public DefaultSqlDialect() {
        super(DialectBase.DEFAULT);
    }

}
