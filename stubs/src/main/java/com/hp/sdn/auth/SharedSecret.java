// Stand-in for a library that this project does not hold: the controller's sign-in service.
package com.hp.sdn.auth;

import com.hp.api.auth.Authentication;

public interface SharedSecret {
    Authentication auth();
}
