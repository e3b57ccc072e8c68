package core.base;

/**
 * A part of the program that the Core loads. The Core calls each phase on every module before
 * the next phase starts: initialize, registerDSTypes, registerPopupTypes, addMenus,
 * addEvtHandlers, addDSInstances, getFromCore, initCompleted. On shutdown it asks okToTerminate,
 * then calls preliminaryCleanup and finalCleanup.
 */
public interface Module {
	/**
	 * Called before every other phase, on every module.
	 */
	public void initialize(Core core) throws Exception;
	public String getName();
	public String getVersion();
	public String getDescription();
	public String getAuthorAddress();
	public void registerDSTypes() throws Exception;
	public void registerPopupTypes() throws Exception;
	public void addMenus() throws Exception;
	public void addEvtHandlers() throws Exception;
	public void addDSInstances() throws Exception;
	public void getFromCore() throws Exception;
	/**
	 * The last start-up phase; unlike the others it declares no exception.
	 */
	public void initCompleted();
	/**
	 * Asked of every module before any cleanup runs.
	 */
	public boolean okToTerminate();
	public void preliminaryCleanup() throws Exception;
	public void finalCleanup();
}
