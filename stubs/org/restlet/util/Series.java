/* Replacement for Restlet (not served), written from its callers here: a list of named values, such as response headers. */
package org.restlet.util;

import java.util.ArrayList;

public class Series<T> extends ArrayList<T>
{
}
