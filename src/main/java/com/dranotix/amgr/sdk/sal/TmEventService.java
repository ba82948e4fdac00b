/*
 * Declares a package-private subclass of TmSalBase that adds no members.
 */
package com.dranotix.amgr.sdk.sal;

class TmEventService extends TmSalBase 
{
}
