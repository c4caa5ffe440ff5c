/*
 * Names the user actions reported through BaseActivity.trackEvent and BaseFragment.logEvent, which
 * send each constant's name() to AnalyticsService.logEvent as the event name.
 */
package app.analytics;

/**
 * The user actions that the app reports to its analytics service, each under its own name.
 */
public enum AnalyticsEvent {
    /**
     * Kept in alphabetical order; only name() is reported, never ordinal(), so reordering the
     * constants changes no event, while renaming one changes the name the service receives.
     */
    AlreadyReserved_InsuranceUserPage,
    AlreadyReserved_OverseasTravelInsurance,
    CompleteReservation_OverseasTravelInsurance,
    ConfirmCharge_CheckCharge,
    ConfirmReservation_Reservation,
    ConfirmSettingStatus_AuidLogin,
    Contact_AuUser,
    Contact_FromAbroad,
    Contact_PovoUser,
    Contact_TravelInsurance,
    Contact_UqUser,
    DcopRequest_Setting,
    ErrorUpdateData_UpdateNo,
    ErrorUpdateData_UpdateYes,
    Guidance17_Link,
    Guidance27_Link,
    Guidance34_Link,
    InformationCountryArea_Attention,
    InformationCountryArea_Insurace,
    InformationCountryArea_Tabiregi,
    InformationCountryArea_Weather,
    InformationPlanFlat_DetailCharge,
    InitialDataRomingSetting_Setting,
    MenuTop_ConfirmCharge,
    MenuTop_Contact,
    MenuTop_ServiceCharge,
    MenuTop_TravelInsurance,
    NotificationDetail_DetailInformation,
    SettingReservation_ConfirmReservation,
    StartReservation_StartReservation,
    StartReservation_ToCheckCharge,
    StartReservation_ToContact,
    StartReservation_ToServiceCharge,
    TravelInsuranceCancelAttonation_Link_ReserveCancel,
    TravelInsuranceCancelAttonation_Link_ReserveChange
}
