/*
 * Formats a URL value either by encoding it whole or by encoding only the names and values in its
 * query. The first argument, read as a boolean, chooses the mode; when it is absent, the whole
 * string is encoded.
 */
package PellaLio;

import java.util.Vector;

public class UrlQueryEncoder extends UrlEncoderBase
        implements UrlValueFormatter
{
    @Override
    public String format(String value, String[] args) throws OptionException
    {
        boolean encodeWhole = true;
        if (args != null && args.length > 0)
            encodeWhole = StringUtils.toBoolean(args[0], encodeWhole);

        if (encodeWhole)
            return StringUtils.urlEncode(value);

        int queryIndex = value.indexOf("?");
        // A value with no '?' or with an empty query is returned unchanged.
        if (queryIndex <= -1) return value;

        String prefix = value.substring(0, queryIndex + 1);
        String query = value.substring(queryIndex + 1);
        if (StringUtils.isNullOrEmpty(query))
            return value;

        Vector params = new Vector();
        Vector values = new Vector();
        StringUtils.splitQuery(query, params, values);

        StringBuilder encoded = new StringBuilder();
        for (int i = 0; i < params.size(); i++)
        {
            if (encoded.length() > 0)
                encoded.append('&');
            encoded.append(StringUtils.urlEncode((String) params.get(i)));
            // A parameter with an empty value is written without '='. For example, the query
            // a=1&b= becomes a=1&b, with each part URL-encoded and the prefix up to '?' kept as it
            // was.
            if (values.size() > i && !StringUtils.isNullOrEmpty((String) values.get(i)))
                encoded.append('=').append(StringUtils.urlEncode((String) values.get(i)));
        }
        return prefix + encoded.toString();
    }
}
