/* Replacement for Restlet (not served), written from its callers here: the client connector type. */
package org.restlet;

public class Client
{
}
