/*
 * Models one ticket whose ticket_id ends in a seat part after its last '.'. equalsExceptSeatNumber
 * matches tickets that share the part before the last '.', and isContiguous builds on it by also
 * requiring seat numbers exactly one apart, using the private parse helpers. The source-system
 * helpers test source_system.name case-insensitively against the host and archtics constants.
 * equals and hashCode use only ticket_id, so two tickets with the same non-null id are equal and
 * hash alike.
 */
package com.dranotix.amgr.sdk.objects;

import android.util.Log;

import com.dranotix.amgr.sdk.helpers.MiscUtils;
import com.dranotix.amgr.sdk.objects.base.TmTicketBase;

public class TmTicket extends TmTicketBase {

	private static final String TAG = MiscUtils.makeLogTag(TmTicket.class);

	public static final String HOST = "host";
	public static final String ARCHTICS = "archtics";
	
    /**
     * Sentinels returned when an id is null or has no '.'; a negative seatIndex also means the
     * cached index is not yet known.
     */
    private static final int NIL_SEAT_INDEX = -1;
    private static final int NIL_SEAT_NUMBER = -2;
    private static final String NIL_TRUNCATED_ID = "";
    
    public static class TmSourceSystem {
    	public String name; //archtics, host
    }
    
    public TmSourceSystem source_system = new TmSourceSystem();
    public int sort_oder;
    public Boolean is_mobile_enabled;
    public String type;
    public TmAmount price;
    public Boolean has_pending_invoice;
    public String entry_gate;
    public Boolean is_attended;
    public String message;
    public boolean can_transfer; //can be shared 
    public boolean can_resale; //can be resold    
    public boolean can_render; //can be rendered / put on a phone 
    
    
    private String truncatedId; //ticket id minus the seat part after the last '.'
    /**
     * seatIndex and truncatedId are filled from ticket_id by the first equalsExceptSeatNumber call
     * and then kept, so ticket_id should be set before that call; seatNumber is recomputed on
     * every isContiguous call.
     */
    private int seatIndex = NIL_SEAT_INDEX;
    private int seatNumber = -1; 
    
    public TmPendingAction pending_action = null;
    public String formatted_seat_name;
    
    // Compares ticket ids except for the seat part after the last '.'
    public boolean equalsExceptSeatNumber(Object o){
        boolean result = false;
        if ( ! (o instanceof TmTicket))
        	return result;
        TmTicket ticket = (TmTicket) o;
        
        // A null id on either side returns false before anything is cached.
        if (ticket.ticket_id == null || ticket_id == null)
        	return result;
        
        int targetSeatIndex = getSeatIndex(ticket.ticket_id);
        
        String targetTruncatedId = getTruncatedId (ticket.ticket_id, targetSeatIndex);
        
        // Lazy evaluation to specify this
        if (seatIndex < 0) {
        	seatIndex=getSeatIndex(ticket_id);
        }

        // Lazy evaluation to initialize this
        if ( truncatedId == null) {
        	truncatedId=getTruncatedId(ticket_id, seatIndex);
        }
        
        // Example: 123.45.7 and 123.45.8 both truncate to 123.45 and match; ids with no '.'
        // truncate to the NIL value and never match here.
        if (targetTruncatedId.equals(truncatedId) && !targetTruncatedId.equals(NIL_TRUNCATED_ID)){
        	result = true;
        }
        
        return result;
    }
    
    // The ticket id piece after this index represents the seat.
    private int getSeatIndex(String ticketId){
        
		int seatIndex;
		if (ticketId == null) {
			seatIndex = NIL_SEAT_INDEX;
		} else {
			// index of '.'
			seatIndex = ticketId.lastIndexOf('.');
		}
        
        return seatIndex;
    }
    
    /**
     * Parses the text after seatIndex as a decimal int; for 123.45.7A it throws
     * NumberFormatException, which isContiguous catches.
     */
    private int getSeatNumber(String ticketId, int seatIndex) throws NumberFormatException {
        
        int seatNumber;
		if (ticketId == null || seatIndex < 0) {
			seatNumber = NIL_SEAT_NUMBER;
		} else {
			String seat = ticketId.substring(seatIndex + 1, ticketId.length());
			
			seatNumber = Integer.valueOf(seat);
		}

        return seatNumber;
    }

    private String getTruncatedId(String ticketId, int seatIndex){
        
        String truncatedId;
		if ((ticketId == null) || (seatIndex < 0)) {
			truncatedId = NIL_TRUNCATED_ID;
		} else {
			truncatedId = ticketId.substring(0, seatIndex);
		}
        
        return truncatedId;
    }
    
    /**
     * With no '.', lastIndexOf gives -1 and the substring starts at 0, so the id ABC yields ABC
     * itself; a null id yields null.
     */
    public String getSeatFromTicketId () {
    	return (ticket_id == null)?null:ticket_id.substring(getSeatIndex(ticket_id) + 1, ticket_id.length());
    }
    
    public String getSeatFromTicketId (String ticketId) {
    	return (ticketId == null)?null:ticketId.substring(getSeatIndex(ticketId) + 1, ticketId.length());
    }
    
    public boolean isContiguous(Object o){
        boolean result = false;
        
        //return true if only equal except for the seatNumber
        boolean equalExceptForSeat = equalsExceptSeatNumber(o);
        
        if (equalExceptForSeat){
            
            // The cast holds because equalsExceptSeatNumber returns true only for TmTicket
            // arguments.
            TmTicket ticket = (TmTicket) o;
            int targetSeatNumber;
            try {

            	targetSeatNumber = getSeatNumber(ticket.ticket_id, getSeatIndex(ticket.ticket_id));

            	// Lazy evaluation to specify this for this ticket
            	seatNumber = getSeatNumber(ticket_id, seatIndex);

            	// Seats 7 and 8, in either order, pass; equal seats or a gap of two do not.
            	if (targetSeatNumber - seatNumber == 1 || targetSeatNumber - seatNumber == -1){
            		result = true;
            	}
            } catch (NumberFormatException e) {
				Log.d(TAG, "isContiguous() threw " + e.getMessage());
			}
        }
        
        return result;
    }
    
    public boolean isArchtics() {
    	return source_system.name != null && source_system.name.equalsIgnoreCase(ARCHTICS);
    }
    
    /**
     * A null name makes this false, as in isArchtics.
     */
    public boolean isUndetermined() {
    	return source_system.name != null && !source_system.name.equalsIgnoreCase(ARCHTICS) && !source_system.name.equalsIgnoreCase(HOST);
    }
    
    public boolean canDoBulkTransferOrResell() {
    	return isArchtics() && (can_resale || can_transfer);
    }
    
	@Override
    public int hashCode() {
		// The hash depends only on ticket_id, matching equals; a null id hashes to 23.
		int result = 23;
		
		if (ticket_id != null) {
			result = 713 + ticket_id.hashCode();
		}
		
		return result;
	}
    
	@Override
	public boolean equals(Object o) {
		boolean result = false;
	
		// A ticket with a null id equals no ticket.
		if (o != null && o instanceof TmTicket) {
			TmTicket ticket = (TmTicket) o;
			if (ticket.ticket_id != null && ticket_id != null) {
				result = ticket.ticket_id.equals(ticket_id);
			}
		}

		return result;
	}
}
