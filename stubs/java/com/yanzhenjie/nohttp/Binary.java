// Stand-in for NoHttp (not served by any registry): a file-like part of a multipart request.
package com.yanzhenjie.nohttp;

import java.io.IOException;
import java.io.InputStream;

public interface Binary {
    String getFileName();

    String getMimeType();

    long getLength();

    InputStream getInputStream() throws IOException;
}
