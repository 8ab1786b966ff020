-- Central database bd-safespace (SQL Server).

CREATE TABLE Funcionarios (
    idFunc INT IDENTITY(1,1) PRIMARY KEY,
    nome VARCHAR(100),
    email VARCHAR(100),
    senha VARCHAR(100),
    isOperante INT,
    isOnline INT,
    fkMaquina INT
);

CREATE TABLE Maquinas (
    idMaquina INT IDENTITY(1,1) PRIMARY KEY,
    sistemaOperacional VARCHAR(100),
    arquitetura INT,
    fabricante VARCHAR(100),
    isAtiva INT DEFAULT 1,
    fkFuncionario INT
);

CREATE TABLE Componentes (
    idComponente INT IDENTITY(1,1) PRIMARY KEY,
    capacidade BIGINT,
    medidaAlta FLOAT,
    medidaBaixa FLOAT,
    fkMaquina INT,
    fkHardware INT
);

CREATE TABLE Registros (
    valorUtilizado FLOAT,
    fkComponente INT,
    fkMaquina INT
);

CREATE TABLE Notificacoes (
    fkFuncionario INT,
    fkAtividade INT,
    fkUrgencia INT
);
