/*
 * Holds one user's contact details, order, event and account identifiers, the ticket system, and
 * the payment processor with that user's id on it. Three constructors fill different subsets:
 * contact only, order only, or both. Any field a constructor doesn't take stays null. Every
 * argument-taking constructor sets the two payment fields through one private helper. Afterwards
 * each field can be read or replaced on its own, and no setter checks its value.
 */
package com.zenritor.android.model;

public class UserInfo {
    private String name;
    private String email;
    private String phone;
    private String orderId;
    private String eventId;
    private String userAccountId;
    private TicketSystem ticketSystem;
    private PaymentProcessor paymentProcessor;
    private String paymentProcessorUserId;

    /**
     * Leaves every field null, so callers fill it through the setters.
     */
    public UserInfo() {
    }

    /**
     * Contact-only form: orderId, eventId, userAccountId and ticketSystem stay null.
     */
    public UserInfo(String name, String email, String phone, PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        setPaymentInformation(paymentProcessor, paymentProcessorUserId);
    }

    /**
     * Order-only form: name, email and phone stay null.
     */
    public UserInfo(String orderId, String eventId, String userAccountId, TicketSystem ticketSystem, PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        this.orderId = orderId;
        this.eventId = eventId;
        this.userAccountId = userAccountId;
        this.ticketSystem = ticketSystem;
        setPaymentInformation(paymentProcessor, paymentProcessorUserId);
    }

    /**
     * Sets the union of the other two constructors' fields, so only the no-argument form leaves
     * everything null.
     */
    public UserInfo(String name, String email, String phone, String orderId, String eventId, String userAccountId, TicketSystem ticketSystem, PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.orderId = orderId;
        this.eventId = eventId;
        this.userAccountId = userAccountId;
        this.ticketSystem = ticketSystem;
        setPaymentInformation(paymentProcessor, paymentProcessorUserId);
    }

    /**
     * Sets the processor and its user id together so the constructors assign them as a pair. The
     * public setters below can still change either one alone, so code that reads both must not
     * assume they match.
     */
    private void setPaymentInformation(PaymentProcessor paymentProcessor, String paymentProcessorUserId) {
        this.paymentProcessor = paymentProcessor;
        this.paymentProcessorUserId = paymentProcessorUserId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUserAccountId() {
        return userAccountId;
    }

    public void setUserAccountId(String userAccountId) {
        this.userAccountId = userAccountId;
    }

    public TicketSystem getTicketSystem() {
        return ticketSystem;
    }

    public void setTicketSystem(TicketSystem ticketSystem) {
        this.ticketSystem = ticketSystem;
    }

    public PaymentProcessor getPaymentProcessor() {
        return paymentProcessor;
    }

    /**
     * Replaces only the processor. The stored paymentProcessorUserId is left as it was.
     */
    public void setPaymentProcessor(PaymentProcessor processor) {
        this.paymentProcessor = processor;
    }

    public String getPaymentProcessorUserId() {
        return paymentProcessorUserId;
    }

    public void setPaymentProcessorUserId(String paymentProcessorUserId) {
        this.paymentProcessorUserId = paymentProcessorUserId;
    }
}
