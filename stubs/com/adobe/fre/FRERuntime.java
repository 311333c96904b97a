/* Stand-in for the Adobe AIR runtime's extension host (the runtime is a host program, not served). */
package com.adobe.fre;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Does the runtime's part for native extensions: loads each extension by class name, calls
 * initialize() and createContext(type), hands the context the Activity, and calls its functions by key.
 */
public class FRERuntime
{
  private final Activity activity;
  private final Map<String, FREExtension> extensions = new HashMap<String, FREExtension>();
  private final Map<String, FREContext> contexts = new HashMap<String, FREContext>();

  public FRERuntime(Activity activity)
  {
    this.activity = activity;
  }

  /** The context of that type, created on first use as ExtensionContext.createExtensionContext does. */
  public FREContext getContext(String extensionClass, String contextType) throws Exception
  {
    String key = extensionClass + "/" + contextType;
    FREContext context = contexts.get(key);
    if (context == null)
    {
      FREExtension extension = extensions.get(extensionClass);
      if (extension == null)
      {
        extension = (FREExtension) Class.forName(extensionClass).getDeclaredConstructor().newInstance();
        extension.initialize();
        extensions.put(extensionClass, extension);
      }
      context = extension.createContext(contextType);
      if (context == null)
      {
        throw new IllegalArgumentException("no context of type " + contextType + " in " + extensionClass);
      }
      context.setActivity(activity);
      contexts.put(key, context);
    }
    return context;
  }

  public FREObject call(String extensionClass, String contextType, String key, FREObject... args) throws Exception
  {
    FREContext context = getContext(extensionClass, contextType);
    FREFunction function = context.getFunctions().get(key);
    if (function == null)
    {
      throw new IllegalArgumentException("no function " + key + " in context " + contextType);
    }
    return function.call(context, args);
  }

  /** The contexts created so far, by "extension class/context type". */
  public Map<String, FREContext> getContexts()
  {
    return contexts;
  }

  /** Disposes every extension, as the runtime does when the application exits. */
  public void dispose()
  {
    for (FREExtension extension : extensions.values())
    {
      extension.dispose();
    }
    extensions.clear();
    contexts.clear();
  }
}
