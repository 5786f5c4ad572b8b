// Stand-in for Firebase's factory of the user-agent component: builds a DefaultUserAgentPublisher from a component container.
package com.google.firebase.platforminfo;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

final class DefaultUserAgentPublisherFactory implements Component.ComponentFactory<UserAgentPublisher> {
    private static final DefaultUserAgentPublisherFactory INSTANCE = new DefaultUserAgentPublisherFactory();

    static Component.ComponentFactory<UserAgentPublisher> getInstance() {
        return INSTANCE;
    }

    @Override
    public UserAgentPublisher create(ComponentContainer container) {
        return DefaultUserAgentPublisher.newInstance(container);
    }
}
