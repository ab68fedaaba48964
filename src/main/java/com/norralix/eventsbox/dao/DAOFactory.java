/*
 * Hands out data-access objects: each create method builds a new instance of one DAO class with
 * its no-argument constructor and returns it, so callers never share a DAO through this factory.
 * The factory has no fields, so its methods can be called in any order, on any instance, any
 * number of times. Types used here without an import resolve to this same dao package. The
 * imported ones come from feature packages such as agenda, polls, gallery or exhibitor2. Callers
 * then pass an EventDatabase and a Context to the DAO's own methods, which is where the DAO
 * classes shown here open the database.
 */
package com.norralix.eventsbox.dao;

import com.norralix.eventsbox.abstracts.AbstractDAOImplem;
import com.norralix.eventsbox.abstracts.CatAbstractDAOImplem;
import com.norralix.eventsbox.accessControl.AccessControlDAOImplem;
import com.norralix.eventsbox.agenda.AgendaDAOImplem;
import com.norralix.eventsbox.agenda.AgendaSlotDAOImplem;
import com.norralix.eventsbox.agendaRooms.AgendaRoomDAOImplem;
import com.norralix.eventsbox.documents.DocumentsDAOImplem;
import com.norralix.eventsbox.documents.DocumentsFolderDAOImplem;
import com.norralix.eventsbox.dynamicJoin.JoinDAOImplem;
import com.norralix.eventsbox.exhibitor.CatExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor.ExhibitorDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductCatDAOImplem;
import com.norralix.eventsbox.exhibitor2.ProductDAOImplem;
import com.norralix.eventsbox.gallery.GalleryDAOImplem;
import com.norralix.eventsbox.gallery.PhotoDAOImplem;
import com.norralix.eventsbox.gameQR.GameQRDAOImplem;
import com.norralix.eventsbox.gameQR.GameWallDAOImplem;
import com.norralix.eventsbox.iMaps.InteractiveMapsDAOImplem;
import com.norralix.eventsbox.leads.LeadsDAOImplem;
import com.norralix.eventsbox.messages.MessagesDAOImplem;
import com.norralix.eventsbox.polls.PollSessionDAOImplem;
import com.norralix.eventsbox.polls.PollsDAOImplem;
import com.norralix.eventsbox.polls.PollsNotSendDAOImplem;
import com.norralix.eventsbox.qas.QANativeDAOImplem;
import com.norralix.eventsbox.qas.QANativeNotSendDAOImplem;
import com.norralix.eventsbox.qas.QASessionDAOImplem;
import com.norralix.eventsbox.quiz.model.QuizDAOImplem;
import com.norralix.eventsbox.sections.SectionDAOImplem;
import com.norralix.eventsbox.sections.SectionPageDAOImplem;
import com.norralix.eventsbox.sharedList.SharedListDAOImplem;
import com.norralix.eventsbox.tickets.TicketsDAOImplem;

/**
 * If a DAO's constructor ever needs arguments, only its create method here has to change for
 * callers that go through the factory, because every method is a bare new call.
 */
public class DAOFactory {

    /**
     * No setup is needed before calling any create method, since nothing is initialised here.
     */
    public DAOFactory() {
    }

    public AttendeeDAOImplem createAttendeeDAO() {
        return new AttendeeDAOImplem();
    }

    public MeetmapDAOImplem createMeetmapDAO() {
        return new MeetmapDAOImplem();
    }

    public RolesDAOImplem createRolesDAO() {
        return new RolesDAOImplem();
    }

    /**
     * CatAgendaDAOImplem has no import, so it belongs to the dao package, while AgendaDAOImplem
     * from the next method is imported from the agenda package. The two are separate classes
     * despite the similar names.
     */
    public CatAgendaDAOImplem createCatAgendaDAOImplem(){
        return new CatAgendaDAOImplem();
    }

    public AgendaDAOImplem createAgendaDAOImplem(){
        return new AgendaDAOImplem();
    }

    public MessagesDAOImplem createMessageDAOImplem(){
        return new MessagesDAOImplem();
    }

    public BoardsDAOImplem createBoardsDAOImplem(){
        return new BoardsDAOImplem();
    }

    public BoardsMessagesDAOImplem createBoardsMessagesDAOImplem(){
        return new BoardsMessagesDAOImplem();
    }

    /**
     * Each call allocates a fresh EventsDAOImplem. That class keeps no fields, so reusing one
     * instance or creating one per call behaves the same.
     */
    public EventsDAOImplem createEventsDAOImplem(){
        return new EventsDAOImplem();
    }


    /**
     * DynamicMenuDAOImplem keeps no fields either, so a new instance per call costs only the
     * allocation.
     */
    public DynamicMenuDAOImplem createDynamicMenuDAOImplem(){
        return new DynamicMenuDAOImplem();
    }

    public DocumentsDAOImplem createDocumentsDAOImplem(){
        return new DocumentsDAOImplem();
    }

    public SurveysDAOImplem createSurveysDAOImplem(){
        return new SurveysDAOImplem();
    }

    public NotisDAOImplem createNotisDAOImplem(){
        return new NotisDAOImplem();
    }

    /**
     * Returns a LeadsDAOImplem, the same class that createLeadsDAOImplem returns. The two methods
     * still hand back separate objects on each call.
     */
    public LeadsDAOImplem createScannerDAOImplem(){
        return new LeadsDAOImplem();
    }

    public SessionsDAOImplem createSessionsDAOImplem(){
        return new SessionsDAOImplem();
    }

    public MenuDAOImplem createMenuDAOImplem(){
        return new MenuDAOImplem();
    }

    public DocumentsFolderDAOImplem createDocumentsFolderDAOImplem(){
        return new DocumentsFolderDAOImplem();
    }

    public MeetingsDAOImplem createMeetingsDAOImplem(){
        return new MeetingsDAOImplem();
    }

    public MeetingsSlotsDAOImplem createMeetingsSlotsDAOImplem(){
        return new MeetingsSlotsDAOImplem();
    }

    /**
     * SlotsDAOImplem and MeetingsSlotsDAOImplem are in the dao package, while AgendaSlotDAOImplem
     * further down comes from the agenda package. Pick the method by the exact class a caller
     * expects.
     */
    public SlotsDAOImplem createSlotsDAOImplem(){
        return new SlotsDAOImplem();
    }

    public AccessControlDAOImplem createAccessControlDAOImplem(){
        return new AccessControlDAOImplem();
    }

    /**
     * ESurveysDAOImplem has no fields, so a fresh instance per call behaves like a shared one.
     */
    public ESurveysDAOImplem createESurveysDAOImplem(){
        return new ESurveysDAOImplem();
    }

    public TicketsDAOImplem createTicketsDAOImplem(){
        return new TicketsDAOImplem();
    }

    public JoinDAOImplem createJoinDAOImplem(){
        return new JoinDAOImplem();
    }

    public BlankPageDAOImplem createBlankPageDAOImplem(){
        return new BlankPageDAOImplem();
    }

    public PollsDAOImplem createPollsDAOImplem(){
        return new PollsDAOImplem();
    }

    /**
     * PollsNotSendDAOImplem is a different class from PollsDAOImplem, although both are imported
     * from the polls package.
     */
    public PollsNotSendDAOImplem createPollsNotSendDAOImplem(){
        return new PollsNotSendDAOImplem();
    }

    public QANativeDAOImplem createQANativeDAOImplem(){
        return new QANativeDAOImplem();
    }

    /**
     * Like the polls pair, QANativeNotSendDAOImplem and QANativeDAOImplem are distinct classes
     * from the qas package.
     */
    public QANativeNotSendDAOImplem createQANativeNotSendDAOImplem(){
        return new QANativeNotSendDAOImplem();
    }
    /**
     * Same return type as createScannerDAOImplem, and each call builds its own instance.
     */
    public LeadsDAOImplem createLeadsDAOImplem(){
        return new LeadsDAOImplem();
    }

    public InteractiveMapsDAOImplem createInteractiveMapsDAOImplem(){
        return new InteractiveMapsDAOImplem();
    }

    public GamificationDAOImplem createGamificationDAOImplem(){
        return new GamificationDAOImplem();
    }

    public TaskDAOImplem createTaskDAOImplem(){
        return new TaskDAOImplem();
    }

    public SpeakersDAOImplem createSpeakerDAOImplem(){
        return new SpeakersDAOImplem();
    }

    public GameQRDAOImplem createGameQRDAOImplem(){
        return new GameQRDAOImplem();
    }

    public GameWallDAOImplem createGameWallDAOImplem(){
        return new GameWallDAOImplem();
    }

    public QuizDAOImplem createQuizDAOImplem(){
        return new QuizDAOImplem();
    }

    public PhotoDAOImplem createPhotoDAOImplem(){
        return new PhotoDAOImplem();
    }

    public GalleryDAOImplem createGalleryDAOImplem(){
        return new GalleryDAOImplem();
    }

    public AgendaSlotDAOImplem createAgendaSlotDAOImplem(){
        return new AgendaSlotDAOImplem();
    }

    public MapExhibitorDAOImplem createMapExhibitorDAOImplem(){
        return new MapExhibitorDAOImplem();
    }

    public NewsDAOImplem createNewsDAOImplem(){
        return new NewsDAOImplem();
    }

    public ImageNewsDAOImplem createImageNewsDAOImplem(){
        return new ImageNewsDAOImplem();
    }

    public SponsorDAOImplem createSponsorDAOImplem(){
        return new SponsorDAOImplem();
    }

    public CatSponsor2DAOImplem createCatSponsor2DAOImplem(){
        return new CatSponsor2DAOImplem();
    }

    public ExhibitorDAOImplem createExhibitorDAOImplem(){
        return new ExhibitorDAOImplem();
    }

    /**
     * CatExhibitorDAOImplem comes from the exhibitor package. ProductCatDAOImplem, created further
     * down, comes from exhibitor2, so the two category DAOs are unrelated types.
     */
    public CatExhibitorDAOImplem createCatExhibitorDAOImplem(){
        return new CatExhibitorDAOImplem();
    }

    public QASessionDAOImplem createQASessionDAOImplem(){
        return new QASessionDAOImplem();
    }

    public PollSessionDAOImplem createPollSessionDAOImplem(){
        return new PollSessionDAOImplem();
    }

    public MECategoriesDAOImplem createMECategoriesDAOImplem(){
        return new MECategoriesDAOImplem();
    }

    public SectionDAOImplem createSectionDAOImplem(){
        return new SectionDAOImplem();
    }

    public SectionPageDAOImplem createSectionPageDAOImplem(){
        return new SectionPageDAOImplem();
    }

    /**
     * AbstractDAOImplem is imported from the abstracts package. Because it is created with new, it
     * is a concrete class, whatever its name suggests.
     */
    public AbstractDAOImplem createAbstractDAOImplem() {
        return new AbstractDAOImplem();
    }

    public CatAbstractDAOImplem createCatAbstractDAOImplem(){
        return new CatAbstractDAOImplem();
    }

    public AgendaRoomDAOImplem createAgendaRoomDAOImplem() {
        return new AgendaRoomDAOImplem();
    }

    public ProductDAOImplem createProductDAOImplem(){
        return new ProductDAOImplem();
    }

    public ProductCatDAOImplem createProductCatDAOImplem() {
        return new ProductCatDAOImplem();
    }

    /**
     * SharedListDAOImplem is the last imported DAO. A new DAO is added by importing it, or placing
     * it in this package, and adding another method of the same form.
     */
    public SharedListDAOImplem createSharedListDAOImplem() {
        return new SharedListDAOImplem();
    }
}
