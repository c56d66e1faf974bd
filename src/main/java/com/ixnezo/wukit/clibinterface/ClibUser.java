/*
 * Login credentials plus the library's handle and last error for them.
 */
package com.ixnezo.wukit.clibinterface;

public class ClibUser {
    public String username;
    public String passwd;
    public int user_handle;
    public int last_err;
    public byte sub_type;
    public byte ext_type;
}
