/*
 * Returns an empty, unmodifiable map as response headers without consulting the given data source.
 */
package app.media;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Collections;
import java.util.Map;

public abstract class DataSourceHelper {
    public static Map getEmptyResponseHeaders(DataSource dataSource) {
        return Collections.emptyMap();
    }
}
