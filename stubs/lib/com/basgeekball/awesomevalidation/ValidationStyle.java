// Stand-in for AwesomeValidation's ValidationStyle (com.basgeekball.awesomevalidation), which no registry serves usably here: the one style this app uses.
package com.basgeekball.awesomevalidation;

public enum ValidationStyle {
    BASIC
}
