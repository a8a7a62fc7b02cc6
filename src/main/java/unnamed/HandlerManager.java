/*
 * Keeps the app's screen controllers (ScreenBase objects, called handlers here) and their views in
 * lookup tables, and creates each one on first request. init must run before any other method
 * because it builds the tables. initMainScreen and initGameScreens then create the handlers held
 * in fields rather than in the table. getHandler maps a requested id to a field or to a canonical
 * table key, and createHandler builds and caches a missing handler. getAd does the same for views
 * and creates the owning handler when none is given; some handlers and views are only made while a
 * Flags switch is on.
 */
package unnamed;

import java.util.Hashtable;

public class HandlerManager {

    public ScreenState mainScreen;

    public SecondHandler secondHandler;

    public RouteController routeController;

    /**
     * Passed to every handler this class creates.
     */
    public AppController host;

    /**
     * Handlers made by createHandler, keyed by an Integer of each handler's screenId.
     */
    public Hashtable handlers;

    /**
     * Views made by getAd, keyed by an Integer of the requested view id; ids 2 and 3 are looked up
     * in messageScreen and listScreen instead.
     */
    public Hashtable ads;

    /**
     * Views keyed by name, filled by getNamedAd when asked to persist and by registerNamedAd.
     */
    public Hashtable namedAds;

    /**
     * Id for the next ItemScreen made by getNamedAd; it starts at 1000 and only rises, and no
     * ItemScreen is made once it reaches 2000.
     */
    public int nextAdId;

    public View listScreen;

    public View messageScreen;

    /**
     * Must be called first, because every lookup and cache method uses the tables created here.
     * Calling it again replaces the tables and drops everything cached.
     */
    public void init(AppController host) {
        this.host = host;
        this.handlers = new Hashtable();
        this.ads = new Hashtable();
        this.namedAds = new Hashtable();
        this.nextAdId = 1000;
    }

    /**
     * Creates the main handler under id -1 and enters it before the list and message views are
     * built with it as owner. These views are held in fields, not in ads, and getAd returns them
     * for ids 3 and 2.
     */
    public ScreenBase initMainScreen() {
        this.mainScreen = new ScreenState(-1, this.host);
        this.mainScreen.onEnter();
        this.listScreen = new ListScreen(3, this.mainScreen);
        this.listScreen.start();
        this.messageScreen = new MessageScreen(this.mainScreen);
        this.messageScreen.start();
        return this.mainScreen;
    }

    /**
     * Each handler is entered as it is created, and the route controller is returned. Ids 100, 205
     * and 213 later resolve to the first handler, and 400, 401 and 405 to the second.
     */
    public ScreenBase initGameScreens() {
        this.secondHandler = new SecondHandler(100, this.host);
        this.secondHandler.onEnter();
        this.routeController = new RouteController(400, this.host);
        this.routeController.onEnter();
        return this.routeController;
    }

    /**
     * Returns the existing handler for an id, or null when none exists yet; it never creates one.
     * Ids grouped under a field-held handler return that field. Other groups are rewritten to one
     * canonical key before the table lookup: for example, 209 becomes 207 and 1001 becomes 1000,
     * while ids with no case are looked up as given. If the field is still null, the table is
     * searched with the original id.
     */
    public ScreenBase getHandler(int id) {
        ScreenBase handler = null;
        switch (id) {
            case -1:
            case 1:
            case 4:
            case 6:
            case 110:
            case 112:
                handler = this.mainScreen;
                break;
            case 100:
            case 205:
            case 213:
                handler = this.secondHandler;
                break;
            case 300:
            case 301:
            case 302:
                id = 300;
                break;
            case 400:
            case 401:
            case 405:
                handler = this.routeController;
                break;
            case 700:
            case 701:
                id = 700;
                break;
            case 702:
                break;
            case 206:
                id = 211;
                break;
            case 901:
            case 1001:
                id = 1000;
                break;
            case 950:
            case 951:
                id = 950;
                break;
            case 208:
            case 209:
            case 210:
                id = 207;
                break;
            case 216:
            case 217:
                id = 216;
                break;
            case 502:
            case 503:
            case 504:
            case 505:
                id = 500;
                break;
        }
        if (handler == null) {
            Integer num = new Integer(id);
            handler = (ScreenBase) this.handlers.get(num);
        }
        return handler;
    }

    /**
     * Returns a cached handler when getHandler finds one. Otherwise it builds one for the id,
     * enters it and caches it under its own screenId. Several ids only build a message string that
     * is discarded and leave the result null, as do the Flags-gated cases while their switch is
     * off. A null result is not cached, so a later call tries again.
     */
    public ScreenBase createHandler(int id) {
        ScreenBase handler = getHandler(id);
        if (handler != null) {
            return handler;
        }
        String str = "getHandler: wrong hdl=";
        switch (id) {
            case 5:
                handler = new SettingsHandler(5, this.host);
                break;
            case 101:
                handler = new CommandScreen(101, this.host);
                break;
            case 102:
                handler = new InfoModel(102, this.host);
                break;
            case 203:
            case 204:
            case 651:
                new StringBuffer().append(str).append(id).toString();
                break;
            case 206:
            case 211:
                handler = new StartupScreen(211, this.host);
                break;
            case 300:
            case 301:
            case 302:
                handler = new ChoiceItem(300, this.host);
                break;
            case 499:
                handler = new MapScreen(499, this.host);
                break;
            case 216:
            case 217:
                // The flag is read on every call, so a handler not built now is built on a later
                // call once Flags.supportFeature is on.
                if (Flags.supportFeature) {
                    handler = new CompactScreen(216, this.host);
                    break;
                }
                break;
            case 207:
            case 208:
            case 209:
            case 210:
                handler = new NavigationScreen(207, this.host);
                break;
            case 402:
            case 403:
            case 404:
            case 800:
                new StringBuffer().append(str).append(id).toString();
                break;
            case 600:
            case 602:
                new StringBuffer().append(str).append(id).toString();
                break;
            case 601:
                handler = new CountryScreen(this.host);
                break;
            case 610:
                handler = new PoiListScreen(610, this.host);
                break;
            case 611:
            case 612:
                new StringBuffer().append(str).append(id).toString();
                break;
            case 650:
                handler = new LocationScreen(650, this.host);
                break;
            case 652:
                handler = new RouteScreen(652, this.host);
                break;
            case 700:
            case 701:
                id = 700;
                if (Flags.smsFeature) {
                    handler = new SmsSession(700, this.host);
                    break;
                }
                break;
            case 702:
                id = 702;
                if (Flags.smsFeature) {
                    handler = new SmsPanel(702, this.host);
                    break;
                }
                break;
            case 901:
            case 1000:
            case 1001:
                handler = new DeckScreen(1000, this.host);
                break;
            case 220:
                handler = new ApnSettings(id, this.host);
                break;
            case 214:
                handler = new ContentLoader(id, this.host);
                break;
            case 500:
            case 502:
            case 503:
            case 504:
            case 505:
                handler = new SyncScreen(id, this.host);
                break;
        }
        // onEnter runs once per created handler, before it is put in the table; a handler found by
        // getHandler is returned without another onEnter.
        if (handler != null) {
            handler.onEnter();
            Integer num = new Integer(handler.screenId);
            this.handlers.put(num, handler);
        }
        return handler;
    }

    /**
     * Returns the view for an id, building and caching it on first request. Ids 2 and 3 come from
     * the fields set by initMainScreen, and every other id is looked up in ads under the same id.
     */
    public View getAd(int id, ScreenBase handler) {
        View ad = null;
        Integer num = new Integer(id);
        switch (id) {
            case 2:
                ad = this.messageScreen;
                break;
            case 3:
                ad = this.listScreen;
                break;
            default:
                num = new Integer(id);
                ad = (View) this.ads.get(num);
                break;
        }
        if (ad != null) {
            return ad;
        }
        // With no owner given, the view id is used as a handler id. getAd(203, null) runs
        // createHandler(203), which builds nothing, so MapMenuScreen is then constructed with a
        // null owner.
        if (handler == null) {
            handler = createHandler(id);
        }
        // Ids without a case, and gated ids whose Flags switch is off, leave ad null. Id 2 has no
        // case, so it yields null while messageScreen is unset.
        switch (id) {
            case 1:
                ad = new LoadingScreen(id);
                break;
            case 3:
                ad = new ListScreen(id, handler);
                break;
            case 4:
                ad = new TextViewScreen(id, handler);
                break;
            case 5:
                ad = new SettingsFormScreen(id, handler);
                break;
            case 6:
                ad = new HelpTextScreen(id, handler);
                break;
            case 901:
                ad = new DeckMenuScreen(id, handler);
                break;
            case 9:
                ad = new PreferencesScreen(id, handler);
                break;
            case 100:
                ad = new MainMenuScreen(id, handler);
                break;
            case 101:
                ad = new PoiDetailScreen(id, handler);
                break;
            case 102:
                ad = new InfoForm(id, handler);
                break;
            case 110:
                ad = new DeveloperScreen(id, handler);
                break;
            case 112:
                ad = new MenuScreen(id, handler);
                break;
            case 203:
                ad = new MapMenuScreen(id, handler);
                break;
            case 204:
                ad = new AboutScreen(id, handler);
                break;
            case 205:
                ad = new WelcomeScreen(id, handler);
                break;
            case 206:
                if (Flags.flag8) {
                    ad = new SettingsScreen(id, handler);
                    break;
                }
                break;
            case 207:
                ad = new ResultScreen(id, handler);
                break;
            case 208:
            case 210:
                ad = new InfoScreen(id, handler);
                break;
            case 209:
                ad = new RouteOptionsScreen(id, handler);
                break;
            case 213:
                ad = new MainMenu(id, handler);
                break;
            case 214:
                ad = new StatusScreen(id, handler);
                break;
            case 215:
                if (Flags.flag11) {
                    ad = new DriveMenu(id, handler);
                    break;
                }
                break;
            case 216:
                if (Flags.supportFeature) {
                    ad = new DisplayScreen(id, handler);
                    break;
                }
                break;
            case 217:
                if (Flags.supportFeature) {
                    ad = new SupportScreen(id, handler);
                    break;
                }
                break;
            case 220:
                ad = new ApnListForm(id, handler);
                break;
            case 300:
                ad = new RoutePlanScreen(id, handler);
                break;
            case 400:
                ad = new TripScreen(id, handler);
                break;
            case 401:
                ad = new ArrowViewScreen(id, handler);
                break;
            case 403:
                ad = new ArrivalTimeScreen(id, handler);
                break;
            case 404:
                ad = new LogViewScreen(id, handler);
                break;
            case 405:
                if (Flags.trafficFeature) {
                    ad = new OptionsScreen(id, handler);
                }
                break;
            case 499:
                ad = new ExtraScreen(id, handler);
                break;
            case 500:
                ad = new PagedBrowseScreen(id, handler);
                break;
            case 502:
                ad = new DetailScreen(id, handler);
                break;
            case 503:
                ad = new RouteStepsScreen(id, handler);
                break;
            case 504:
                ad = new SelectionScreen(id, handler);
                break;
            case 505:
                ad = new ItemIconScreen(id, handler);
                break;
            case 600:
                ad = new LocationMenuScreen(id, handler);
                break;
            case 601:
                ad = new AddressFormScreen(id, handler);
                break;
            case 602:
                ad = new SearchResultsScreen(id, handler);
                break;
            case 610:
                ad = new SearchScreen(id, handler);
                break;
            case 611:
                ad = new ReportScreen(id, handler);
                break;
            case 612:
                ad = new HelpScreen(id, handler);
                break;
            case 650:
                ad = new ZoneScreen(id, handler);
                break;
            case 651:
                ad = new AlertScreen(id, handler);
                break;
            case 701:
                if (Flags.smsFeature) {
                    ad = new NameEditScreen(id, handler);
                    break;
                }
                break;
            case 702:
                if (Flags.smsFeature) {
                    ad = new MessageActionsScreen(id, handler);
                    break;
                }
                break;
            case 800:
                if (Flags.trafficFeature) {
                    ad = new TrafficEventPage(id, handler);
                    break;
                }
                break;
            case 801:
                if (Flags.trafficFeature) {
                    ad = new TrafficEventPage(id, handler);
                    break;
                }
                break;
            case 1001:
                ad = new DeckNoteScreen(id, handler);
                break;
        }
        // start runs once per created view, before caching; nothing is cached for a null result,
        // so later calls retry the build.
        if (ad != null) {
            ad.start();
            this.ads.put(num, ad);
        }
        return ad;
    }

    /**
     * Returns the view stored under the name exactly as given. If there is none, it builds and
     * starts an ItemScreen with the next id from 1000 to 1999. The new view is stored only when
     * persist is true, so calls with persist false build a fresh view each time and use up an id.
     * Once 1000 ids are used, names not already stored give null. The name is not lower-cased
     * here, unlike in the two methods below.
     */
    public View getNamedAd(String name, ScreenBase handler, boolean persist) {
        View ad = (View) this.namedAds.get(name);
        if (ad == null && this.nextAdId <= 2000 && this.nextAdId < 2000) {
            ad = new ItemScreen(this.nextAdId++, name, handler);
            ad.start();
            if (persist) {
                this.namedAds.put(name, ad);
            }
        }
        return ad;
    }

    /**
     * Lower-cases the name before the lookup; a null name throws NullPointerException.
     */
    public boolean hasNamedAd(String name) {
        return this.namedAds.containsKey(name.toLowerCase());
    }

    /**
     * Stores the view under the lower-cased name and returns true. Returns false and leaves the
     * table unchanged when that key already exists or the view is null, so an existing view is
     * never replaced.
     */
    public boolean registerNamedAd(String name, View ad) {
        if (this.namedAds.containsKey(name.toLowerCase()) || ad == null) {
            return false;
        }
        this.namedAds.put(name.toLowerCase(), ad);
        return true;
    }
}
