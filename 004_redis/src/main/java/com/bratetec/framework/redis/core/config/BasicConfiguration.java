/*
 * Stores the server mode, manager type and db index common to every configuration. Subclasses pass
 * these values through the constructor and supply getDatabaseInfos and build.
 */
package com.bratetec.framework.redis.core.config;

public abstract class BasicConfiguration implements Configuration {
    protected ServerMode serverMode;
    protected ManagerType managerType;
    /**
     * Protected, so subclasses read it directly while building.
     */
    protected int db;

    public BasicConfiguration(ServerMode serverMode, ManagerType managerType,int db) {
        this.serverMode = serverMode;
        this.managerType = managerType;
        this.db = db;
    }

    @Override
    public ServerMode getServerMode() {
        return serverMode;
    }

    @Override
    public ManagerType getManagerType() {
        return managerType;
    }

    @Override
    public int getDb() {
        return db;
    }
}
