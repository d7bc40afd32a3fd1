package unnamed

/** The backend's answer to a connect: the session the core opens with DrataNix's "cid". */
class ConnectInfo(val connectionId: Long)
