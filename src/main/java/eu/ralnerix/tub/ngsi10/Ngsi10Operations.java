/*
 * Declares six NGSI-10 operations: query, subscribe, update subscription, unsubscribe, notify and
 * update context. Each takes one request object and returns its matching response type.
 */
package eu.ralnerix.tub.ngsi10;

public interface Ngsi10Operations {
    
	
	QueryContextResponse queryContext( QueryContextRequest queryContextRequest);
    
    SubscribeContextResponse subscribeContext( SubscribeContextRequest subscribeContextRequest);
    
    UpdateContextSubscriptionResponse updateContextSubscription( UpdateContextSubscriptionRequest updateContextSubscriptionRequest);
    
    UnsubscribeContextResponse unsubscribeContext( UnsubscribeContextRequest unsubscribeContextRequest);
    
    NotifyContextResponse notifyContext( NotifyContextRequest notifyContextRequest);
    
    UpdateContextResponse updateContext(UpdateContextRequest updateContextRequest);
    
}
