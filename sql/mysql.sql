-- Local database safespacemysql (MySQL).
CREATE DATABASE IF NOT EXISTS safespacemysql;
USE safespacemysql;

CREATE TABLE IF NOT EXISTS Funcionarios (
    idFunc INT AUTO_INCREMENT PRIMARY KEY,
    email VARCHAR(100),
    senha VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS Registros (
    valorUtilizado DOUBLE,
    fkFuncionario INT,
    fkHardware INT
);
