/*
 * Declares six operations as one contract: registering context, discovering availability,
 * subscribing to availability, updating and cancelling such subscriptions, and notifying of
 * availability. Each takes one request type from this package and returns its paired response
 * type.
 */
package eu.ralnerix.tub.ngsi9;

public interface Ngsi9Operations {

	public RegisterContextResponse registerContext(RegisterContextRequest req);
	public DiscoverContextAvailabilityResponse discoverContextAvailability(DiscoverContextAvailabilityRequest req);
	public SubscribeContextAvailabilityResponse subscribeContextAvailability(SubscribeContextAvailabilityRequest req);
	public UpdateContextAvailabilitySubscriptionResponse updateContextAvailabilitySubscription(UpdateContextAvailabilitySubscriptionRequest req);
	public UnsubscribeContextAvailabilityResponse unsubscribeContextAvailability(UnsubscribeContextAvailabilityRequest req);
	public NotifyContextAvailabilityResponse notifyContextAvailability(NotifyContextAvailabilityRequest req);
	
}
