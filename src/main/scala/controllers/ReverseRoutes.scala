// @GENERATOR:play-routes-compiler

import play.api.mvc.Call


package controllers {

  /**
   * Builds Play Call values (HTTP method plus URL) for user routes; _prefix is by-name, so it is
   * evaluated again on every call.
   */
  class ReverseUserController(_prefix: => String) {
    /**
     * Adds a slash only when the prefix lacks a trailing one: a prefix of "/api" gives
     * "/api/login", and "/" gives "/login".
     */
    def _defaultPrefix: String = {
      if (_prefix.endsWith("/")) "" else "/"
    }

  
    def verifyResetCode: Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "verifyResetCode")
    }
  
    def check: Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "check")
    }
  
    def checkIsApplicative: Call = {
      
      Call("GET", _prefix + { _defaultPrefix } + "checkApplicative")
    }
  
    def resetByEmail: Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "resetByEmail")
    }
  
    def initPassword: Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "initPassword")
    }
  
    def logout: Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "logout")
    }
  
    /**
     * The mobile variant maps to "resetMobile", while updatePassword and reset share the "reset"
     * path and differ only by method (PUT versus POST).
     */
    def updatePasswordMobile: Call = {
      
      Call("PUT", _prefix + { _defaultPrefix } + "resetMobile")
    }
  
    def updatePassword: Call = {
      
      Call("PUT", _prefix + { _defaultPrefix } + "reset")
    }
  
    def reset: Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "reset")
    }
  
    def login: Call = {
      
      Call("POST", _prefix + { _defaultPrefix } + "login")
    }
  
  }


}
