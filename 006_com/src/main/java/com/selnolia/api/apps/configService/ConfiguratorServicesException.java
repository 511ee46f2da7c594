package com.selnolia.api.apps.configService;

/**
 * 
 * An exception that is thrown if a problem exists with the input to a call
 * to the configurator services.
 *
 */
public class ConfiguratorServicesException
  extends Exception
{
  /**
   * Construct an exception with no message.
   */
  public ConfiguratorServicesException()
  {
    // No message and no cause, for input problems that need no detail.
    super();
  }
  /**
   * Construct an exception with a specific message.
   */
  public ConfiguratorServicesException( final String message )
  {
    super( message );
  }
  /**
   * Construct an exception with a specific message to encase another.
   */
  public ConfiguratorServicesException( final String message, final Throwable reason )
  {
    // Keeps the underlying failure as the cause, so its stack trace is kept too.
    super( message, reason );
  }
  /**
   * Construct an exception and encase an exception.
   */
  public ConfiguratorServicesException( final Throwable t )
  {
    super(t);
  }
}
